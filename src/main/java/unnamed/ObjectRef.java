/*
 * Plain mutable record of an object's position, kind, value, id and size.
 */
package unnamed;

public final class ObjectRef
{
	public short x;
	public short y;
	public short z;
	public byte kind;
	public int value;
	public long objectId;
	public short size;

	public ObjectRef() {
	}
}
