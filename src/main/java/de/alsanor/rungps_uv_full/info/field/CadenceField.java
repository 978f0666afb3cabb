/*
 * Prints the fetched value truncated to an int, with colour, type id and unit taken from
 * CadenceDataField.
 */
package de.alsanor.rungps_uv_full.info.field;

public class CadenceField extends CadenceDataField
{

	public CadenceField()
	{
		super("cadence", 652);
	}
	
	@Override
	public String getValueText()
	{
		return String.valueOf((int) android.support.v4.media.session.u.J());
	}

}
