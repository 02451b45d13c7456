/*
 * Exposes RIDC specification and implementation version strings, read once at class load from the
 * manifest data of IdcClient's package, keeping "11g" when the package, a value or the lookup
 * itself fails.
 */
package oracle.stellent.ridc.common.util;

import oracle.stellent.ridc.IdcClient;

/**
 * An API to get RIDC version information.
 */
public abstract class VersionManifest 
{
	private static String SpecificationVersion = "11g";
	private static String ImplementationVersion = "11g";
	
	static
	{
		try
		{
			Package ridcPkg = IdcClient.class.getPackage();
			if (ridcPkg != null)
			{
				// isEmpty trims its input, so a value made only of whitespace also keeps the
				// default.
				if (! StringTools.isEmpty(ridcPkg.getSpecificationVersion()))
				{
					SpecificationVersion = ridcPkg.getSpecificationVersion();
				}
				if (! StringTools.isEmpty(ridcPkg.getImplementationVersion()))
				{
					ImplementationVersion = ridcPkg.getImplementationVersion();
				}
			}		
		}
		catch (Exception e)
		{
		}
	}
	
	public static String getSpecificationVersion()
	{
		return SpecificationVersion;
	}

	public static String getImplementationVersion()
	{
		return ImplementationVersion;
	}
}
