/*
 * Reports the library's fixed version string and checks whether it satisfies a required dotted
 * version by comparing integer fragments from left to right.
 */
package oracle.stellent.ridc;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;

public class RIDCVersionProperties
{
  public static boolean isCompatible(String required)
    throws NumberFormatException
  {
    boolean retVal = true;
    List requiredFrags = new ArrayList();
    List curFrags = new ArrayList();
    String version = getVersion();
    if (!StringTools.isEmpty(version)) {
      String[] actual = version.split("\\.");
      Integer curFrag = null;
      for (String frag : actual) {
        curFrag = new Integer(frag);
        curFrags.add(curFrag);
      }
    }
    if (!StringTools.isEmpty(required)) {
      String[] req = required.split("\\.");
      Integer reqFrag = null;
      for (String frag : req) {
        reqFrag = new Integer(frag);
        requiredFrags.add(reqFrag);
      }
    }

    // A required version with more fragments than the current one throws NumberFormatException, as
    // does any fragment that is not an integer.
    if (requiredFrags.size() > curFrags.size()) {
      throw new NumberFormatException(RIDCMessages.required_version_more_specific(required, 
        version)
        .toString());
    }

    // The first differing fragment decides and equal fragments move on to the next, so against the
    // current version "12.2" and "11.9" pass, "12.3" fails, and an empty requirement passes.
    for (int i = 0; i < requiredFrags.size(); i++) {
      if (((Integer)curFrags.get(i)>(Integer)requiredFrags.get(i))) {
        break;
      }
      else if (((Integer)requiredFrags.get(i)>(Integer)curFrags.get(i))) {
        retVal = false;
        break;
      }
    }

    return retVal;
  }

  public static String getVersion()
  {
    return "12.2.1.3.0.00000";
  }
}
