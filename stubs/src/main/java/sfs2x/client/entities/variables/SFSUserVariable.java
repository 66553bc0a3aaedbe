/*
 * Replacement of the SmartFoxServer 2X client API (SFSUserVariable): the type follows the value's class;
 * a getter of another type throws ClassCastException.
 */
package sfs2x.client.entities.variables;

public class SFSUserVariable implements UserVariable
{
	private final String name;
	private final Object value;
	private final int type;

	public SFSUserVariable(String name, Object value)
	{
		this.name = name;
		this.value = value;
		this.type = value instanceof Boolean ? 1 : value instanceof Integer ? 2 : value instanceof Double ? 3 : value instanceof String ? 4 : 0;
	}

	public String getName() { return name; }

	public int getType() { return type; }

	public Integer getIntValue() { return (Integer) value; }

	public Double getDoubleValue() { return (Double) value; }
}
