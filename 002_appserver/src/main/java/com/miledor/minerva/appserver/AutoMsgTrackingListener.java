/*
 * Callback that receives tracking records as a list, each record a map from string keys to values.
 */
package com.miledor.minerva.appserver;

import java.util.ArrayList;
import java.util.Map;

public interface AutoMsgTrackingListener {

	void onAutoMsgTracked(ArrayList<Map<String, Object>> autoMsgTrckingInfoList);
}
