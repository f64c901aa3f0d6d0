/*
 * Listens on one Redis pub/sub channel on its own thread and writes each message into a JavaFX
 * property. run blocks inside subscribe and subscribes again whenever that call returns while
 * running is still true. stopReceive clears the flag and then unsubscribes, which makes subscribe
 * return so the loop ends and the connection closes. pubSub is only created in run, so stopReceive
 * needs run to have started first. Each constructor fills just one of the two properties, so the
 * type code must match the constructor that was used.
 */
package com.talvito.gbumps.messaging;

import com.talvito.gbumps.GbumpsConsts;

import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class ChannelReceiver implements Runnable {
  private Logger logger;

  SimpleIntegerProperty property;
  SimpleFloatProperty floatProperty;
  int propertyType;
  long lastUIUpdate;
  TextField propertyField;
  String channelName;
  private Jedis jedis;
  private JedisPubSub pubSub;
  /**
   * Volatile because stopReceive writes it from a different thread than the one running the loop.
   */
  private volatile boolean running;

  public ChannelReceiver(String channelName, SimpleIntegerProperty property, int propertyType){
    this.property = property;
    this.propertyType = propertyType;
    this.channelName = channelName;
    jedis = new Jedis(GbumpsConsts.redisHostname, GbumpsConsts.redisPort);
    logger =  LoggerFactory.getLogger(ChannelReceiver.class.getName()+"_"+channelName);
  }

  public ChannelReceiver(String channelName, SimpleFloatProperty property, int propertyType){
    this.floatProperty = property;
    this.propertyType = propertyType;
    this.channelName = channelName;
    jedis = new Jedis(GbumpsConsts.redisHostname, GbumpsConsts.redisPort);
    logger =  LoggerFactory.getLogger(ChannelReceiver.class.getName()+"_"+channelName);
  }



  @Override
  public void run() {
    running = true;
    pubSub = new JedisPubSub() {
      @Override
      public void onMessage(String channel, String message) {
        super.onMessage(channel, message);
        // Codes 0, 2 and 3 all write the integer property. "12" parses directly, while "12.7"
        // makes parseInt throw, so it goes through Double and is cast to 12.
        if (propertyType == 0 || propertyType == 2 || propertyType == 3) {
          try {
            property.setValue(Integer.parseInt(message));
          } catch (NumberFormatException e) {
            property.setValue((int) Double.parseDouble(message));
          }
        }
        if (propertyType == 4) {
          try {
            floatProperty.setValue(Float.parseFloat(message));
          } catch (NumberFormatException e) {
            floatProperty.setValue((float) Double.parseDouble(message));
          }
        }
        // This is code 1. The test uses contains, so "not true" still counts as 1; any message
        // without "true" gives 0.
        if (propertyType == OutputChannel.ChannelType.TYPE_BOOLEAN) {
            if (message.contains("true")) property.setValue(1);
            else if (message.contains("false")) property.setValue(0);
            else {
              property.setValue(0);
            }
        }
      }

      @Override
      public void onSubscribe(String channel, int subscribedChannels) {
      }

      @Override
      public void onUnsubscribe(String channel, int subscribedChannels) {
      }

      @Override
      public void onPSubscribe(String pattern, int subscribedChannels) { }

      @Override
      public void onPUnsubscribe(String pattern, int subscribedChannels) { }

      @Override
      public void onPMessage(String pattern, String channel, String message) { }
    };

    while (running) {
      jedis.subscribe(pubSub, channelName);
    }

    jedis.close();
    logger.info("Detached channel!");
  }

  public void stopReceive() {
    running = false;
    pubSub.unsubscribe();
    logger.info("Received stop receive!");
  }

}
