/*
 * Console job event with no payload of its own: it carries only the command ID, or whatever the
 * superclass parses from the input.
 */
package com.miledor.minerva.appserver.protocol.cs.server.sync;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.Map;

public class AsyncResServerDevicesUnregistered extends ConsoleJobEvent {
    
    public AsyncResServerDevicesUnregistered() {
        super(MinervaProtocol.ASYNC_RES_CS_SYNC_UNREG_DEVICES_CMD_ID);
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public AsyncResServerDevicesUnregistered(Map<String, Object> reqJSON, boolean isRead) {
        super(reqJSON);
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public AsyncResServerDevicesUnregistered(String reqJSON, boolean isRead) {
        super(reqJSON);
    }

    @Override
    public String describe() {
        StringBuffer strBuf = new StringBuffer();
        // Returns a fixed label; the event has no fields to report.
        strBuf.append("[단말앱 동기화 삭제  완료]");
        return strBuf.toString();
    }
}
