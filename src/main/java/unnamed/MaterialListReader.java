/*
 * Reads a list of materials or equipment from an incoming packet and opens an
 * `EquipOperationScreen` for it. Only operation 1 is acted on. The data type picks the record
 * layout: one group pairs each game object with a long to build `EffectEntry` objects, and the
 * other pairs each object with a short, held in parallel arrays. Types outside both groups read
 * nothing further. Any read error is swallowed, and the dialog timeout is cleared in every case.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;

/**
 * <p> 材料或装备列表查看 </p>
 */
public final class MaterialListReader
		extends PacketHandler
{

	public final void handle(DataInputStream dis)
	{
		try
		{
			byte operation = dis.readByte();
			byte dataType = dis.readByte();

			if (operation == 1)
			{
				byte objectCount = dis.readByte();
				new StringBuffer().append("[TYPE:").append(dataType).append("]受到材料或装备数：")
						.append(objectCount).toString();
				EquipOperationScreen op;
				switch (dataType)
				{
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 9:
					case 11:
					case 12:
					{
						// Each record is a game object followed by a long that becomes the entry's
						// first constructor argument.
						EffectEntry[] entries = new EffectEntry[objectCount];
						for (byte i = 0; i < objectCount; i++)
						{
							Item2 item = StreamReader.readGameObject(dis);
							entries[i] = new EffectEntry(dis.readLong(), item);
						}
						op = new EquipOperationScreen(entries, dataType);
						ScreenManager.getInstance().pushScreen(op);
						break;
					}
					case 7:
					case 8:
					case 10:
					case 13:
					{
						// Each record is a game object followed by a short, kept in parallel
						// arrays at the same index.
						Item2[] orderedItems = new Item2[objectCount];
						short[] placeholder = new short[objectCount];
						for (byte i = 0; i < objectCount; i++)
						{
							Item2 item = StreamReader.readGameObject(dis);
							orderedItems[i] = item;
							placeholder[i] = dis.readShort();
						}
						op = new EquipOperationScreen(orderedItems, placeholder, dataType);
						ScreenManager.getInstance().pushScreen(op);
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Runs even after a failed read, so the waiting timeout started before the request
			// never stays active.
			DialogManager.getInstance().clearTimeout();
		}
	}

}
