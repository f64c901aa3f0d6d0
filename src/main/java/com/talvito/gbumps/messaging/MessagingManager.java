/*
 * Starts an embedded Redis server on the configured port and keeps a registry of channel names,
 * each with an integer type code. getManager makes one shared instance, but the constructor also
 * stores itself as that instance, so building one directly replaces it. If the server fails to
 * start, the error is printed and construction still goes on. The list and the map hold the same
 * names in registration order, and registerChannel skips any name that is already present.
 */
package com.talvito.gbumps.messaging;

import com.talvito.gbumps.GbumpsConsts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.embedded.RedisServer;

public class MessagingManager {

  private static MessagingManager manager = null;
  /**
   * Static, so shutdown stops the server started by whichever instance was built last.
   */
  public static RedisServer redisServer;

  private Logger logger = LoggerFactory.getLogger(MessagingManager.class);

  private ArrayList<String> channels;
  private Map<String, Integer> channelsMap;

  public MessagingManager() {

    try {
      redisServer = new RedisServer(GbumpsConsts.redisPort);
      redisServer.start();
    } catch (Exception e) {
      System.out.println(e);
    }
    channels = new ArrayList<>();
    channelsMap = new LinkedHashMap<>();
    logger.info("Embedded Redis created");
    manager = this;
  }


  public static synchronized MessagingManager getManager(){
    if(manager == null) {
      manager = new MessagingManager();
    }
    return (manager);
  }

  public void shutdown() {
    try {
      redisServer.stop();
      logger.info("Embedded Redis shutdown");
    } catch (IOException e) {
      logger.error("Embedded Redis shutdown failed", e);
    }
  }

  public void registerChannel(String channelName) {
    if (!hasChannel(channelName)) {
      channels.add(channelName);
      channelsMap.put(channelName, 0);
    }
  }

  public void registerChannel(String channelName, int channelType) {
    if (!hasChannel(channelName)) {
      channels.add(channelName);
      channelsMap.put(channelName, channelType);
    }
  }

  /**
   * Matches by substring, so deregisterChannel("cpu") removes both "cpu1" and "mycpu". It loops
   * over a copy so removing entries does not break the iteration.
   */
  public void deregisterChannel(String channelToRemove) {
    for (String channelName : new ArrayList<>(channels)) {
      if (channelName.contains(channelToRemove)) {
        channels.remove(channelName);
        channelsMap.remove(channelName);
      }
    }
  }

  public String[] getChannels() { return channels.toArray(new String[0]); }

  /**
   * Hands back the live list, so any change a caller makes to it also changes the registry while
   * channelsMap stays as it was.
   */
  public ArrayList<String> getChannelsArrayList() { return channels; }

  /**
   * Keeps the names whose stored code passes matchingMatrix. For example, asking for type 1 over
   * channels coded 0 and 1 returns only the one coded 1.
   */
  public ArrayList<String> getChannelsArrayList(int channelType) {
    ArrayList<String> foundChannels = new ArrayList<>();
    for (String channelName : channelsMap.keySet()) {
      logger.info("Testing channel of channel type:"+channelsMap.get(channelName)+" = "+channelName);
      if (matchingMatrix(channelType, channelsMap.get(channelName))) foundChannels.add(channelName);
    }

    return foundChannels;
  }

  /**
   * Requested codes 0, 2 and 4 accept every tested code except 1. Code 1 accepts only 1, code 3
   * accepts only 3, and any other requested code accepts nothing.
   */
  public boolean matchingMatrix(int requestedType, int testedType) {
    switch (requestedType) {
      // INTEGER
      case 0: {
        switch (testedType) {
          case  0: {return  true; }
          case  1: {return  false;}
          case  2: {return  true; }
          case  3: {return  true; }
          case  4: {return  true; }
          default: {return  true;}
        }
      }
      // BOOLEAN
      case 1: {
        switch (testedType) {
          case  0: {return  false; }
          case  1: {return  true;}
          case  2: {return  false; }
          case  3: {return  false; }
          case  4: {return  false; }
          default: {return  false;}
        }

      }
      // FLOAT
      case 2: {
        switch (testedType) {
          case  0: {return  true; }
          case  1: {return  false;}
          case  2: {return  true; }
          case  3: {return  true; }
          case  4: {return  true; }
          default: {return  true;}
        }

      }
      case 3: {
        switch (testedType) {
          case  0: {return  false; }
          case  1: {return  false;}
          case  2: {return  false; }
          case  3: {return  true; }
          case  4: {return  false; }
          default: {return  false;}
        }

      }
      // ALL BUT BOOLEAN
      case 4: {
        switch (testedType) {
          case  0: {return  true; }
          case  1: {return  false;}
          case  2: {return  true; }
          case  3: {return  true; }
          case  4: {return  true; }
          default: {return  true;}
        }
      }

      default: {return  false;}

    }
  }

  /**
   * A substring test anywhere in the name, not just at the start: "cpu" matches "mycpu1".
   */
  public boolean hasChannelPrefix(String prefix) {
    boolean returnVal = false;
    for (String channel:channels) {
      if (channel.contains(prefix)) returnVal = true;
    }
    return returnVal;
  }

  /**
   * Exact equality, unlike the prefix helpers; registerChannel relies on this check to skip
   * duplicates.
   */
  public boolean hasChannel(String channelName) {
    boolean returnVal = false;
    for (String channel:channels) {
      if (channel.equals(channelName)) returnVal = true;
    }
    return returnVal;
  }

  public int channelPrefixCount(String prefix) {
    int channelCount = 0;
    for (String channel:channels) {
      if (channel.contains(prefix)) channelCount++;
    }
    return channelCount;
  }
}
