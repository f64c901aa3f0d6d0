/*
 * Publishes values to one Redis channel over a connection of its own, sending each value's
 * toString. Errors from connecting or publishing are only logged, never thrown. If the connection
 * failed to open, every later send just logs an error.
 */
package com.talvito.gbumps.messaging;

import com.talvito.gbumps.GbumpsConsts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class OutputChannel<T> {
  private Logger logger;
  private String channelName;
  private Jedis jedis;
  private int type;

  public OutputChannel(String channelName, int type) {
    setChannelName(channelName);
    setType(type);
    // The logger name is the class object's string form with the channel name appended.
    logger = LoggerFactory.getLogger(OutputChannel.class+"_"+channelName);
    try {
      jedis = new Jedis(GbumpsConsts.redisHostname, GbumpsConsts.redisPort);
    } catch (Exception e) {
        logger.error("Issues creating new jedis client");
    }
  }

  public void send(T nt) {
    try {
      jedis.publish(getChannelName(), nt.toString());
    } catch (Exception e) {
      logger.error("Issues sending new message...");
    }
  }

  public String getChannelName() { return channelName; }

  private void setChannelName(String channelName) { this.channelName = channelName; }

  public int getType() { return type; }

  public void setType(int type) { this.type = type; }

  /**
   * Type codes shared with the channel registry and receivers, where ChannelReceiver checks
   * TYPE_BOOLEAN.
   */
  public class ChannelType {
      public static final int TYPE_INTEGER = 0;
      public static final int TYPE_BOOLEAN = 1;
      public static final int TYPE_FLOAT   = 2;
  }
}
