/*
 * Keeps one boolean flag per level, indexed by the ACTIVITY_ constants from 0 to ACTIVITY_LEVELS -
 * 1. setActivity raises a flag and prints "+", resetActivity clears one flag or all of them, and
 * getActivity reads a flag.
 */
package com.talvito.gbumps.fx.visualcpu.core.core6502;

public class ActivityMap {
  public static final int ACTIVITY_GROUP = 0;
  public static final int ACTIVITY_ITER = 1;
  public static final int ACTIVITY_HALF = 2;
  public static final int ACTIVITY_LEVELS = 3;

  public boolean[] activityMap;

  public ActivityMap() {
    activityMap = new boolean[ActivityMap.ACTIVITY_LEVELS];
    resetActivity();
  }

  public void resetActivity (int level) {
    activityMap[level] = false;
  }

  public void resetActivity () {
    for(int i=0; i<ActivityMap.ACTIVITY_LEVELS; i++) {
      resetActivity(i);
    }
  }

  /**
   * Prints "a" to standard output only when the flag is set, before returning it.
   */
  public boolean getActivity (int level) {
    if(activityMap[level]) {
      System.out.print("a");
    }
    return activityMap[level];
  }

  public void setActivity (int level) {
    activityMap[level] = true;
    System.out.print("+");
  }
}
