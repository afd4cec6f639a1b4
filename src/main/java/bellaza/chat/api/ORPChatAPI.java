/*
 * Holds the shared list of channel and language commands that ChatMain fills while enabling.
 */
package bellaza.chat.api;

import java.util.ArrayList;

import bellaza.chat.cmds.CommandRegister;

public class ORPChatAPI {
    public ArrayList<CommandRegister> channelCommands;
    
    public ORPChatAPI(final ArrayList<CommandRegister> channelCommands) { this.channelCommands = channelCommands; }
    
}
