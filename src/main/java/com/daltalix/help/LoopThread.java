/*
 * Runs onBegin, then calls step repeatedly until requestStop, then runs onEnd. Subclasses override
 * these three hooks.
 */
package com.daltalix.help;

public class LoopThread extends Thread {
  private volatile boolean running = false;

  public void onBegin(){}
  public void onEnd(){}
  public void step(){}

  @Override
  final public void run(){
    onBegin();
    while(running){
      try{
        step();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    onEnd();
  }

  @Override
  public synchronized void start(){
    // The flag is set before the thread starts so that run sees true; otherwise the loop could
    // exit at once.
    running = true;
    super.start();
  }

  public void requestStop(){
    if( running ){
      running = false;
      interrupt();
    }
  }
}
