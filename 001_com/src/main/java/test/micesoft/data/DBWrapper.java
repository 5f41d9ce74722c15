/*
 * Seeds and reads load-test data in MySQL through two HikariCP pools built once in the
 * constructor: mDs for the minerva2 device and device-group tables, and mTestDs for the test_msg
 * table of the test database. The insert methods fill minerva2 with android ("an<n>") and iOS
 * ("ios<n>") devices and two groups, and write messages aimed at those ids. The getters read back
 * messages still flagged 'N', and the update methods set is_sent or is_track to 'Y'. Writers turn
 * off auto-commit and commit in batches of at most 5000 rows, so a failure rolls back only rows
 * after the last commit. SQL errors are printed, not thrown; insertSampleMsg and updateTrackedMsg
 * add committed row counts to the shared AppData singleton.
 */
package test.micesoft.data;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.util.Logger;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class DBWrapper {
	
	private final static String TAG = "DBWrapper";
 
    /**
     * Driver class handed to both pool configs; DRIVER_TYPE_MYSQL is the scheme prefix of both
     * JDBC URLs built in initialize.
     */
    private final static String JDBC_DRIVER_MYSQL = "com.mysql.jdbc.Driver";
    private final static String DRIVER_TYPE_MYSQL = "jdbc:mysql";
    
    /**
     * Pool for the minerva2 database, used only by insertSampleDevices and insertSampleDeviceGrp.
     */
    private HikariDataSource mDs;
    /**
     * Pool for the test database, used by insertSampleMsg, the three getters and both update
     * methods; release sets it to null.
     */
    private HikariDataSource mTestDs;
  
    DbPropertyCache mDbProp;
    
    /**
     * Shared across instances; serializes the JSON payload stored in msg_data by insertSampleMsg.
     */
    static ObjectMapper mapper = new ObjectMapper();
    
    /**
     * Both pools exist as soon as construction returns, so every method may be called right away.
     */
    DBWrapper() {
    	Logger.debug(TAG, "Constructor enter");
    	initialize();
    }

    
    void release() {
    	Logger.debug(TAG, "release enter");
    	// Only the test pool is closed and cleared; mDs stays open. Methods that draw from mTestDs
    	// must not run after this call.
    	if(mTestDs != null) {
    		mTestDs.close();
    		mTestDs = null;
    	}
    }
     
    
    /**
     * Inserts 10000 android devices (type 1, ids "an1".."an10000") and then 100000 iOS devices
     * (type 2, "ios1".."ios100000"), all with state 2 and one shared reg_time. Returns 1 when
     * every row is committed and -1 otherwise.
     */
    public int insertSampleDevices() {
    	int ret = -1;
    	Connection conn = null;
    	PreparedStatement cStmt = null;
    	PreparedStatement cStmt2 = null;
    	
    	try {
    		conn = mDs.getConnection();
    		if (conn != null) {
    			// With auto-commit off, rows are committed only at the explicit commit calls, so a
    			// failure loses just the rows added since the last one.
    			conn.setAutoCommit(false);
    			String sql = "insert into minerva2.devices (service_id, device_reg_id, reg_time, device_type, state, device_reg_name, device_token, mac_address)" +
    			     			  " values (?, ?, ?, ?, ?, ?, ?, ?)";
    			
    			cStmt = conn.prepareStatement(sql);
    			int i = 0;
    			int batchSize = 5000;
    			int count = 0;
    			long curTime = System.currentTimeMillis();
    			for(i = 0; i < 10000; i++) {
    				cStmt.setString(1, "YOUR_SERVICE_ID");
    				cStmt.setString(2, ("an" + (i+1)));
    				cStmt.setLong(3, curTime);
    				cStmt.setInt(4, 1);
    				cStmt.setInt(5, 2);
    				cStmt.setString(6, ("an" + (i+1)));
    				cStmt.setString(7, ("to_an" + (i+1)));
    				// Android rows fill mac_address with the device id, while the iOS rows below
    				// fill device_id instead.
    				cStmt.setString(8, ("an" + (i+1))); // mac address and android id is same
    				
    				cStmt.addBatch();
    				count++;
    				// Commits at count 5000 and 10000; the commit right after the loop then runs
    				// with an empty batch.
    				if(count % batchSize == 0) {
    					cStmt.executeBatch();
    					conn.commit();
    				}
    			}
    			
    			cStmt.executeBatch();
    			conn.commit();
    			
    			sql = "insert into minerva2.devices (service_id, device_reg_id, reg_time, device_type, state, device_reg_name, device_token, device_id)" +
				     			  " values (?, ?, ?, ?, ?, ?, ?, ?)";

    			cStmt2 = conn.prepareStatement(sql);
    			// count is not reset between loops, so the iOS rows carry on from 10000 and still
    			// commit at each multiple of 5000 (15000, 20000, ... 110000).
    			for(i = 0; i < 100000; i++) {
    				cStmt2.setString(1, "YOUR_SERVICE_ID");
    				cStmt2.setString(2, ("ios" + (i+1)));
    				cStmt2.setLong(3, curTime);
    				cStmt2.setInt(4, 2);
    				cStmt2.setInt(5, 2);
    				cStmt2.setString(6, ("ios" + (i+1)));
    				cStmt2.setString(7, ("to_ios" + (i+1)));
    				cStmt2.setString(8, ("ios" + (i+1)));
    				
    				cStmt2.addBatch();
    				count++;
    				if(count % batchSize == 0) {
    					cStmt2.executeBatch();
    					conn.commit();
    				}
    			}
    			
    			cStmt2.executeBatch();
    			conn.commit();
    			
    			// Set only after the final commit; the finally block rolls back whenever it is
    			// still -1.
    			ret = 1;
    		}
    	} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {	
			if (conn != null) {
				try {
					if (cStmt != null) {
						cStmt.close();
					}
					if(cStmt2 != null) {
						cStmt2.close();
					}	
					// The rollback undoes only the open batch, because earlier batches are already
					// committed.
					if(ret != 1) {
						conn.rollback();
					}
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
    	
    	return ret;
    }
    
    
   /**
    * Creates groups "androidGrpId" and "iosGrpId" in one commit, then adds 100000 members to each
    * (device ids "an1".."an100000" and "ios1".."ios100000"). Returns 1 on full success, otherwise
    * -1.
    */
   public int insertSampleDeviceGrp() {
	   int ret = -1;
	   Connection conn = null;
	   PreparedStatement cStmt = null;
	   PreparedStatement cStmt2 = null;
	   try {
			conn = mDs.getConnection();
			if (conn != null) {
				conn.setAutoCommit(false);
				String sql = "insert into minerva2.device_group"
						+ " (service_id, device_grp_id, server_reg_id, grp_name, reg_time, last_used_time)"
						+ " values (?, ?, ?, ?, ?, ?)";

				cStmt = conn.prepareStatement(sql);
				int batchSize = 5000;
				int count = 0;
				long curTime = System.currentTimeMillis();

				cStmt.setString(1, "YOUR_SERVICE_ID");
				cStmt.setString(2, "androidGrpId");
				cStmt.setString(3, "dummyserver");
				cStmt.setString(4, "androidGrp");
				cStmt.setLong(5, curTime);
				cStmt.setLong(6, curTime);

				cStmt.addBatch();

				cStmt.setString(1, "YOUR_SERVICE_ID");
				cStmt.setString(2, "iosGrpId");
				cStmt.setString(3, "dummyserver");
				cStmt.setString(4, "iosGrp");
				cStmt.setLong(5, curTime);
				cStmt.setLong(6, curTime);

				cStmt.addBatch();

				// Both group rows go in one batch and one commit before any member rows are
				// written.
				cStmt.executeBatch();
				conn.commit();

				sql = "insert into minerva2.device_group_element"
					+ " (service_id, device_grp_id, device_reg_id)"
					+ " values (?, ?, ?)";

				cStmt2 = conn.prepareStatement(sql);

				for (int i = 0; i < 100000; i++) {
					cStmt2.setString(1, "YOUR_SERVICE_ID");
					cStmt2.setString(2, "androidGrpId");
					cStmt2.setString(3, ("an" + (i + 1)));
					cStmt2.addBatch();
					count++;

					// count is reset after each commit, so this fires each time 5000 rows are
					// pending; 100000 rows give 20 commits and nothing left over.
					if (count % batchSize == 0) {
						cStmt2.executeBatch();
						conn.commit();
						count = 0;
					}
				}

				// Flushes a partial last batch; with 100000 rows count is already 0 here, so it is
				// skipped.
				if (count > 0) {
					cStmt2.executeBatch();
					conn.commit();
					count = 0;
				}

				// The same statement is reused with the iOS group id; count is 0 again from the
				// reset above.
				for (int i = 0; i < 100000; i++) {
					cStmt2.setString(1, "YOUR_SERVICE_ID");
					cStmt2.setString(2, "iosGrpId");
					cStmt2.setString(3, ("ios" + (i + 1)));
					cStmt2.addBatch();
					count++;

					if (count % batchSize == 0) {
						cStmt2.executeBatch();
						conn.commit();
						count = 0;
					}
				}

				if (count > 0) {
					cStmt2.executeBatch();
					conn.commit();
				}

				ret = 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					if (cStmt != null) {
						cStmt.close();
					}
					if (cStmt2 != null) {
						cStmt2.close();
					}
					if (ret != 1) {
						conn.rollback();
					}
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
		
    
   /**
    * Writes anSize android messages (device_os 1), then iosSize iOS messages (device_os 2) into
    * test_msg, each with a random UUID msg_id and its own insert time. Returns 1 if all are
    * committed, -1 otherwise.
    */
   public int insertSampleMsg(int anSize, int iosSize) {
	   int ret = -1;
       Connection conn = null;
       PreparedStatement cStmt = null;
       int idx;
       String msgId = null;
       String deviceId = null;
       String msgData = null;
       
	   AppData appData = AppData.getInstance();
	   int commitCnt = 0;
	   try {
		   conn = mTestDs.getConnection();
		   if (conn != null) {
			   conn.setAutoCommit(false);
			   String sql = "insert into micesoft_test.test_msg (msg_id, msg_data, inst_t, ro_device_id, device_os)"
			         + " values (?, ?, ?, ?, ?)";
			   cStmt = conn.prepareStatement(sql);
			   int batchSize = 5000;
			   int count = 0;
			   
			   // The map is reused for every row: only targetDevice changes, and it is serialized
			   // again each time, so every msg_data holds the fixed body plus the current target.
			   Map<String, Object> dataJson = new HashMap<String, Object>();
			   dataJson.put("myNotiBody",
					   "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890");
			   for(int i = 0; i < anSize; i++) {
				   // Target ids wrap after 100000: i = 100000 gives idx 0 and targets "an1" again.
				   idx = i % 100000;
				   msgId = UUID.randomUUID().toString();
				   deviceId = "an" + (idx+1);
				   dataJson.put("targetDevice", deviceId);
				   long curTime = System.currentTimeMillis();
				   cStmt.setString(1, msgId);
				   msgData = mapper.writeValueAsString(dataJson);
				   cStmt.setString(2, msgData);
				   cStmt.setLong(3, curTime);
				   cStmt.setString(4, deviceId);
				   cStmt.setInt(5, 1);  
				   cStmt.addBatch();
				   // commitCnt counts rows since the last commit, so mInsertCnt only grows by rows
				   // that really reached the database.
				   commitCnt++;
				   count++;
				   
				   if (count % batchSize == 0) {
					   cStmt.executeBatch();
					   conn.commit();
					   appData.mInsertCnt += commitCnt;
					   commitCnt = 0;
				   }
			   }
			   
			   // count runs on from the android loop, so commit points depend on the total. For
			   // example, anSize 7000 and iosSize 8000 commit at 5000, 10000 and 15000, and the
			   // final flush commits an empty batch.
			   for(int i = 0; i < iosSize; i++) {
				   idx = i % 100000;
				   msgId = UUID.randomUUID().toString();
				   deviceId = "ios" + (idx+1);
				   dataJson.put("targetDevice", deviceId);
				   long curTime = System.currentTimeMillis();
				   cStmt.setString(1, msgId);
				   msgData = mapper.writeValueAsString(dataJson);
				   cStmt.setString(2, msgData);
				   cStmt.setLong(3, curTime);
				   cStmt.setString(4, deviceId);
				   cStmt.setInt(5, 2);
				   
				   cStmt.addBatch();
				   commitCnt++;
				   count++;
				   
				   if (count % batchSize == 0) {
					   cStmt.executeBatch();
					   conn.commit();
					   appData.mInsertCnt += commitCnt;
					   commitCnt = 0;
				   }
			   }
			   
			   // Flushes the rows left after the last multiple of 5000 and credits them to
			   // mInsertCnt.
			   cStmt.executeBatch();
			   conn.commit();
			   appData.mInsertCnt += commitCnt;
			   ret = 1;
	       }
	   } catch (SQLException e) {
		   e.printStackTrace();
	   } catch (Exception e) {
		   e.printStackTrace();
	   } finally {	   	
	      if (conn != null) {
		     try {
			    if (cStmt != null) {
				   cStmt.close();
			    }
			    if(ret != 1) {
				   conn.rollback();
			    }
			    conn.close();
		     } catch (SQLException e) {
			    e.printStackTrace();
		     }
	       }
	    }
	   
	   return ret;
   }
 
   /**
    * Returns unsent messages with inst_t strictly greater than the pivot, so a row whose inst_t
    * equals the pivot is skipped. Passing the largest inst_t already seen fetches only newer rows.
    */
   public ArrayList<AppData.SampleMsg> getUnsentMsg(long lastInsertTimeIdxPivot) {
	   Logger.debug(TAG, "getAllDevice enter");
	   Connection conn = null;
	   Statement stmt = null;
	   ResultSet rs = null;	   
	   ArrayList<AppData.SampleMsg> msgs = new ArrayList<AppData.SampleMsg>();
	   AppData.SampleMsg msg = null;
	   try {
		  conn = mTestDs.getConnection();
		  if (conn != null) {
			 // The table name is unqualified, so it resolves in the database named in the test
			 // pool's URL.
			 String query1 = "select msg_id, msg_data, inst_t, ro_device_id, device_os from test_msg where is_sent = 'N'"
				                   + " and inst_t > " + lastInsertTimeIdxPivot;
			 stmt = conn.createStatement();
			 rs = stmt.executeQuery(query1);

			 while (rs.next()) {
				msg = new AppData.SampleMsg();
				msg.mMsgId = rs.getString("msg_id");
				msg.mMsgData = rs.getString("msg_data");
			    msg.mInsertTime = rs.getLong("inst_t");
				msg.mRoDeviceId = rs.getString("ro_device_id");
				msg.mOs = rs.getInt("device_os");

				msgs.add(msg);
			}
		  }
	   } catch (SQLException e) {
		  // On an SQL error the rows read so far are still returned, so the list may be partial or
		  // empty but is never null.
		  e.printStackTrace();
	   } finally {
		  if (conn != null) {
			 try {
				if(rs != null) {
					rs.close();
				}
				if(stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			 } catch (SQLException e) {
				e.printStackTrace();
	         }
		  }
	   }   
	   return msgs;
   }
   
   /**
    * Returns every test_msg row with is_sent = 'N', whatever its insert time. Errors are handled
    * as in getUnsentMsg.
    */
   public ArrayList<AppData.SampleMsg> getAllUnsentMsg() {
	   Logger.test(TAG, "getAllUnsentMsg enter");
	   Connection conn = null;
	   Statement stmt = null;
	   ResultSet rs = null;	   
	   ArrayList<AppData.SampleMsg> msgs = new ArrayList<AppData.SampleMsg>();
	   AppData.SampleMsg msg = null;
	   try {
		  conn = mTestDs.getConnection();
		  if (conn != null) {
			 String query1 = "select msg_id, msg_data, inst_t, ro_device_id, device_os from test_msg where is_sent = 'N'";
			 stmt = conn.createStatement();
			 rs = stmt.executeQuery(query1);

			 while (rs.next()) {
				msg = new AppData.SampleMsg();
				msg.mMsgId = rs.getString("msg_id");
				msg.mMsgData = rs.getString("msg_data");
			    msg.mInsertTime = rs.getLong("inst_t");
				msg.mRoDeviceId = rs.getString("ro_device_id");
				msg.mOs = rs.getInt("device_os");

				msgs.add(msg);
			}
		  }
	   } catch (SQLException e) {
		  e.printStackTrace();
	   } finally {
		  if (conn != null) {
			 try {
				if(rs != null) {
					rs.close();
				}
				if(stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			 } catch (SQLException e) {
				e.printStackTrace();
	         }
		  }
	   }   
	   return msgs;
   }
   
   
   /**
    * Returns every row with is_track = 'N', whether sent or not, for tracking by updateTrackedMsg.
    */
   public ArrayList<AppData.SampleMsg> getUnTrackMsg() {
	   Logger.test(TAG, "getUnTrackMsg enter");
	   Connection conn = null;
	   Statement stmt = null;
	   ResultSet rs = null;	   
	   ArrayList<AppData.SampleMsg> msgs = new ArrayList<AppData.SampleMsg>();
	   AppData.SampleMsg msg = null;
	   try {
		  conn = mTestDs.getConnection();
		  if (conn != null) {
			 String query1 = "select msg_id, msg_data, inst_t, ro_device_id, device_os from test_msg where is_track = 'N'";
			 stmt = conn.createStatement();
			 rs = stmt.executeQuery(query1);

			 while (rs.next()) {
				msg = new AppData.SampleMsg();
				msg.mMsgId = rs.getString("msg_id");
				msg.mMsgData = rs.getString("msg_data");
			    msg.mInsertTime = rs.getLong("inst_t");
				msg.mRoDeviceId = rs.getString("ro_device_id");
				msg.mOs = rs.getInt("device_os");

				msgs.add(msg);
			}
		  }
	   } catch (SQLException e) {
		  e.printStackTrace();
	   } finally {
		  if (conn != null) {
			 try {
				if(rs != null) {
					rs.close();
				}
				if(stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			 } catch (SQLException e) {
				e.printStackTrace();
	         }
		  }
	   }   
	   return msgs;
   }
    
   /**
    * For each message, sets is_sent to 'Y' and stores mSendTime and mRoMsgId on the row matching
    * mMsgId. Nothing is returned; failures are only printed.
    */
   public void updateSentMsg(Collection<AppData.SampleMsg> sentMsgs) {
	    int ret = -1;
		Connection conn = null;
		PreparedStatement cStmt = null;
		try {
			conn = mTestDs.getConnection();
			if (conn != null) {
				int batchSize = 5000;
				conn.setAutoCommit(false);
				String sql = "update test_msg"
						     + " set is_sent = 'Y', send_t = ?, ro_msg_id = ? where msg_id = ?";
				
				cStmt = conn.prepareStatement(sql);
				int cnt = 0;
				for(AppData.SampleMsg msg : sentMsgs) {
					cStmt.setLong(1, msg.mSendTime);
					cStmt.setString(2, msg.mRoMsgId);
					cStmt.setString(3, msg.mMsgId);
					
					cStmt.addBatch();
					cnt++;
					
					// Commits every 5000 updates; an empty collection still runs one empty batch
					// and commit without error.
					if(cnt % batchSize == 0) {
						cStmt.executeBatch();
						conn.commit();
					}
					
				}
				
				cStmt.executeBatch();
				conn.commit();
				
				ret = 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {	
			if (conn != null) {
				try {
					// Rollback happens before the statement is closed and covers only updates
					// after the last commit.
					if(ret != 1) {
						conn.rollback();
					}
					if (cStmt != null) {
						cStmt.close();
					}
					conn.close();
				} catch (SQLException e) {
						e.printStackTrace();
				}
			}
		}
   }
   
   /**
    * Sets is_track to 'Y' and stores the ro/mice states and the noti and read times on each
    * message's row, keyed by mMsgId.
    */
   public void updateTrackedMsg(Collection<AppData.SampleMsg> testMsgs) {
	    int ret = -1;
		Connection conn = null;
		PreparedStatement cStmt = null;
		AppData appData = AppData.getInstance();
		int commitCnt = 0;
		try {
			conn = mTestDs.getConnection();
			if (conn != null) {
				int batchSize = 5000;
				conn.setAutoCommit(false);
				String sql = "update test_msg"
						     + " set is_track = 'Y', ro_state = ?, mice_state = ?, noti_t = ?, read_t = ? where msg_id = ?";
				
				cStmt = conn.prepareStatement(sql);
				int cnt = 0;
				for(AppData.SampleMsg msg : testMsgs) {
					cStmt.setInt(1, msg.mRoState);
					cStmt.setInt(2, msg.mMiceState);
					cStmt.setLong(3, msg.mRoNotiTime);
					cStmt.setLong(4, msg.mRoReadTime);
					cStmt.setString(5, msg.mMsgId);
					
					cStmt.addBatch();
					cnt++;
					commitCnt++;
					
					if(cnt % batchSize == 0) {
						cStmt.executeBatch();
						conn.commit();
						// mCommitCnt grows only by rows in a batch whose commit succeeded;
						// commitCnt holds rows still pending.
						appData.mCommitCnt += commitCnt;
						commitCnt = 0;
					}
					
				}
				
				cStmt.executeBatch();
				conn.commit();
				appData.mCommitCnt += commitCnt;
				
				ret = 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {	
			if (conn != null) {
				try {
					if(ret != 1) {
						conn.rollback();
					}
					if (cStmt != null) {
						cStmt.close();
					}
					conn.close();
				} catch (SQLException e) {
						e.printStackTrace();
				}
			}
		}
   }
   
  
    /**
     * Builds the main pool (database minerva2) and the test pool from the server and user in
     * DbPropertyCache. Both pools allow at most 10 connections.
     */
    private void initialize() {
    	Logger.debug(TAG, "initialize enter");
    	mDbProp = new DbPropertyCache();
    	
    	/* for normal db */
    	String host = mDbProp.getTestDbHost();
    	int port = mDbProp.getTestDbPort();
    	String dbName = "minerva2";
    	String dbUser = mDbProp.getTestDbUserId();
    	String dbUserPass = mDbProp.getTestDbUserPass();
    	String dbLsr = (DRIVER_TYPE_MYSQL + "://" + host + ":" + port + "/" + dbName);
    	
    	HikariConfig config = new HikariConfig();
    	config.setMaximumPoolSize(10);
    	config.setDriverClassName(JDBC_DRIVER_MYSQL);
    	config.setJdbcUrl(dbLsr);
    	config.setUsername(dbUser);
    	config.setPassword(dbUserPass);
    	// MySQL Connector/J settings: cache up to 250 prepared statements per connection, each
    	// with SQL up to 2048 characters, and prepare them on the server.
    	config.addDataSourceProperty("cachePrepStmts", "true");
    	config.addDataSourceProperty("prepStmtCacheSize", "250");
    	config.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
    	config.addDataSourceProperty("useServerPrepStmts", "true");
    				
    	mDs = new HikariDataSource(config);
    				        				    					
    	/* for test db */
    	String testHost = mDbProp.getTestDbHost();
    	int testPort = mDbProp.getTestDbPort();
    	// Unlike the main pool, the database name comes from the property cache rather than being
    	// fixed, so the test pool can point elsewhere on the same server.
    	String testDbName = mDbProp.getTestDbName();
    	String testDbUser = mDbProp.getTestDbUserId();
    	String testDbUserPass = mDbProp.getTestDbUserPass();
    				
    	String testDbLsr = (DRIVER_TYPE_MYSQL + "://" + testHost + ":" + testPort + "/" + testDbName);
    	HikariConfig testConfig = new HikariConfig();
    	testConfig.setMaximumPoolSize(10);
    	testConfig.setDriverClassName(JDBC_DRIVER_MYSQL);
    	testConfig.setJdbcUrl(testDbLsr);
    	testConfig.setUsername(testDbUser);
    	testConfig.setPassword(testDbUserPass);
    	testConfig.addDataSourceProperty("cachePrepStmts", "true");
    	testConfig.addDataSourceProperty("prepStmtCacheSize", "250");
    	testConfig.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
    	testConfig.addDataSourceProperty("useServerPrepStmts", "true");
    				
    	// Both pools are built on each construction, so every DBWrapper owns two pools of its own.
    	mTestDs = new HikariDataSource(testConfig);
    }
    
}
