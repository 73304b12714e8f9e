/*
 * Builds one process instance through X4engineFactory when the object is created. exec logs free
 * memory, runs it to completion and logs the returned status. execDebug starts debug mode, then
 * steps up to 35 times with 100 ms pauses, stops early when a step returns false, and then stops
 * the engine. main calls only exec.
 */
package de.lanritro.integration.engine;

import org.apache.log4j.Logger;

public class EngineTest {
	private static final Logger logger = Logger.getLogger(EngineTest.class);  
  X4engine engine = X4engineFactory.createProcessInstance("10",
                              "outer.wrf",
                              1,
                              System.currentTimeMillis(),
                              null,null,null,0);

  public void exec() {
    logger.debug("Free mem:"+Runtime.getRuntime().freeMemory());
    boolean status=engine.execute();
    logger.debug("Status:"+status);

  }
  public void execDebug(){
    try {
      logger.debug("--------\n"+engine.executeDebug() + "\n---------");
      // The loop is capped at 35 steps, so a longer run is stopped part way through.
      for (int i=0;i<35;i++) {
        try{Thread.sleep(100);} catch (InterruptedException e) {}
        logger.debug("iXengineTest ----> i=" + i);
          boolean msg=engine.step();
        logger.debug("--------\n"+msg + "\n---------");
      if(msg==false)break;
      }
      engine.stop();
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }
  public static void main(String[] args) {
    EngineTest iXengineTest1 = new EngineTest();
    iXengineTest1.exec();
  }
}
