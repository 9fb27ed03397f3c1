/*
 * Decodes server packets for the social screen, choosing a branch by packetId: a paged friend or
 * blacklist list, a mentor and disciple listing, two status replies, and a list that refills
 * spouses. Each branch reads fields from the stream in a fixed order that must match what the
 * server wrote. It then appends BuffEntry rows or tagged header strings to GameState vectors and
 * refreshes FriendsScreen. Read errors are swallowed, and each handled packetId clears the
 * DialogManager timeout in a finally block.
 */
package unnamed;

import java.io.DataInputStream;

import com.ixrenia.mmorpg.wog.DialogManager;
import com.ixrenia.mmorpg.wog.GameState;

public final class DiscipleMessageHandler extends PacketHandler {

    
	/**
	 * An unrecognised packetId reads nothing and leaves the dialog timeout in place.
	 */
	public void handle(DataInputStream in)
	{
		if (packetId == 2130177)
		{
			try
			{
				byte k;
				// A first byte other than 1 skips the list, and only the timeout is cleared.
				if ((k=in.readByte()) == 1)
				{
					// 0 targets friends and 1 the blacklist; any other value still consumes the
					// rows but stores none.
					byte type=in.readByte();
					byte cpagenow = in.readByte();
					byte cpagemax = in.readByte();
					// From page 2 on, the last element is dropped first, because the previous page
					// ended with its load-more row.
					if(cpagenow>1){
						if(type==0){
							GameState.getInstance().friends.removeElementAt(GameState.getInstance().friends.size()-1);
						}else if(type==1){
							GameState.getInstance().blacklist.removeElementAt(GameState.getInstance().blacklist.size()-1);
						}
					}
					byte cnum=in.readByte();
					for (byte j=0;j<cnum;j++)
					{
						BuffEntry h=new BuffEntry(BuffEntry.TYPE_ALLY);
						// Row layout: int id, name, one skipped byte, side byte, short level,
						// online flag, then the guild name only when online.
						h.playerId=in.readInt();
						h.name=in.readUTF();
						in.readByte();
						h.side=in.readByte();
						h.level=in.readShort();
						h.online=in.readBoolean();
						if(h.online)
						h.guildName=in.readUTF();
						if(type==0)
							GameState.getInstance().friends.addElement(h);
						else if(type==1)
							GameState.getInstance().blacklist.addElement(h);
					}
					// A blank row carrying the next page number in loadState is appended; page 2
					// of 5 stores loadState 3.
					if(cpagemax>cpagenow){//查看更多
						BuffEntry h=new BuffEntry(BuffEntry.TYPE_ALLY);
						h.loadState=(byte) (cpagenow+1);
						if(type==0){
							GameState.getInstance().friends.addElement(h);
						}else if(type==1){
							GameState.getInstance().blacklist.addElement(h);
						}
					}
                    FriendsScreen f = FriendsScreen.getInstance();
                    ScreenManager.getInstance().pushScreen(f);
                    FriendsScreen.getInstance().onShow();
				}
			}
			catch (Exception _ex) {}
			finally
			{
                DialogManager.getInstance().clearTimeout();
			}
		}
        else if (packetId == 2167297)
        {
            try
            {
                byte idx;
                byte nps;
                // The hint string is read before the status check, so masterTab's empty-list hint
                // updates even when no data follows.
                byte k = in.readByte();
                String zs =in.readUTF();
                FriendsScreen.getInstance().masterTab.emptyHint=zs.toCharArray();
				if (k==1)
				{
					BuffEntry h=new BuffEntry(BuffEntry.TYPE_ENEMY);
					h.playerId=in.readInt();
					h.name=in.readUTF();
					h.level=in.readShort();
					h.online=in.readBoolean();
					if(h.online)
					h.guildName=in.readUTF();
					String jieduan=in.readUTF();

					// The stage label goes in as a tagged string ahead of the mentor row, so the
					// mentors vector mixes Strings with BuffEntry rows.
					GameState.getInstance().mentors.addElement("<c=0xffff00><s=0x000000>"+jieduan+"</s></c>");
					GameState.getInstance().mentors.addElement(h);
					// Extra fields are present only when the mentor id equals the focus id: the
					// graduated count, a time text, and a flag followed by two discarded strings.
					// The text assembled from them goes to GameState.chatInput.
					if(h.playerId==SceneMap.getInstance().getFocus().id){
						PlayerData pd=(PlayerData)(SceneMap.getInstance().getFocus().getHost());
						pd.attacking=true;
						zs="已出师的徒弟数量:"+in.readInt();
						zs+="<br>您当前处于<"+jieduan+">阶段，";
						String time=in.readUTF();
						zs+=time;
						boolean s=in.readBoolean();
						if(s)
						{
							in.readUTF();
							in.readUTF();
						}
						GameState.getInstance().chatInput=zs;
					}
					// Disciple count: 0 adds a prompt header, otherwise a header showing the
					// count, then one row per disciple in the mentor's layout without the stage
					// label.
					nps=in.readByte();
					if(nps==0)
					{
						GameState.getInstance().mentors.addElement("<c=0xffff00>您还没有徒弟,赶快去招收吧</c>");
					}
					else
					{
						GameState.getInstance().mentors.addElement("<c=0xffff00>同门徒弟("+nps+"人)</c>");
					}
					for (idx=0; idx<nps; idx++)
					{
						BuffEntry npc=new BuffEntry(BuffEntry.TYPE_NPC);
						npc.playerId=in.readInt();
						npc.name=in.readUTF();
						npc.level=in.readShort();
						npc.online=in.readBoolean();
						if(npc.online)
						npc.guildName=in.readUTF();
						GameState.getInstance().mentors.addElement(npc);
					}
	                FriendsScreen.getInstance().onShow();
				}

            }
            catch (Exception _ex) {}
			finally
			{
                DialogManager.getInstance().clearTimeout();
			}
        }
		else if (packetId == 2167553)
	 	{
	 		try
            {
                // Only a true result from readMessage triggers the refresh.
                if (DialogManager.readMessage(in, null))
                {
                    FriendsScreen.getInstance().onShow();
                }
            }
            catch (Exception _ex) {}
			finally
			{
                DialogManager.getInstance().clearTimeout();
			}
	 	}	
        else if (packetId == 2168321)
        {
            try
            {
                if (DialogManager.readMessage(in, null))
                {
                    // Statuses 1 and 3 clear spouses; 0 and 2 leave it unchanged.
                    byte k = in.readByte();
                    if (k == 0){
                    	
					}
                    else if (k == 1)
                    {
                    	GameState.getInstance().spouses.removeAllElements();
                    }
                    else if (k == 2)
                    {
                    	
                    }
                    else if (k == 3)
                    {
                    	GameState.getInstance().spouses.removeAllElements();
                    }
                    // The refresh runs only when isCreated() reports true, whereas the other
                    // branches call getInstance directly.
                    if (FriendsScreen.isCreated())
					{
						FriendsScreen.getInstance().onShow();
					}
					
                }
            }
            catch (Exception _ex) {}
			finally
			{
                DialogManager.getInstance().clearTimeout();
			}
        }
        else if (packetId == 2168577){
            handleTradeList(in);

        }
	}
	
	/**
	 * Reads a result byte and the hint text for spouseTab; only result 1 carries rows, and those
	 * replace the spouses vector entirely.
	 */
	private static void handleTradeList(DataInputStream in) {
		 try
         {
			byte determine=in.readByte();
			String name=in.readUTF();
			FriendsScreen.getInstance().spouseTab.emptyHint=name.toCharArray();
			switch(determine){
			case 1:
				BuffEntry h=null;
            	GameState.getInstance().spouses.removeAllElements();
				// This layout has more skipped fields than the friend rows: a byte after the name,
				// then side, another byte, level and online, plus an int before the guild name
				// when online.
				byte k = in.readByte();
                for (byte j=0; j<k; j++)
                {
                	h=new BuffEntry(BuffEntry.TYPE_MONSTER);
                	h.playerId=in.readInt();
                	h.name=in.readUTF();
                	in.readByte();
                	h.side=in.readByte();
					in.readByte();
					h.level=in.readShort();
					h.online=in.readBoolean();
					if(h.online){
						in.readInt();
						h.guildName=in.readUTF();
					}
                	GameState.getInstance().spouses.addElement(h);
                }
                FriendsScreen.getInstance().onShow();
			
				break;
			}
          }
          catch (Exception _ex) {}
		  finally
 			{
                 DialogManager.getInstance().clearTimeout();
 			}
	}
}
