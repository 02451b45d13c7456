/*
 * Holders for a fixed number of values whose slots are set once in the constructor; Pair keeps two
 * values of independent types, read back by position.
 */
package oracle.stellent.ridc.common.util;

/**
 * Small fixed-size value holders.
 */
public final class Tuples
{
  private Tuples()
  {
  }

  /**
   * Two values, kept in order.
   */
  public static class Pair<A, B>
  {
    private final A m_value0;
    private final B m_value1;

    public Pair(A value0, B value1)
    {
      m_value0 = value0;
      m_value1 = value1;
    }

    public A getValue0()
    {
      return m_value0;
    }

    public B getValue1()
    {
      return m_value1;
    }
  }
}
