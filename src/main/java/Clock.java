public class Clock {
  Thread thread;
  int ticker;
  boolean isOn;

  public int ticker() {
    return ticker;
  }

  public void stop() {
    isOn=false;
  }

  public void start() {
    ticker=0;
    isOn=true;
    // counts tenths of a second while running; a thread left from an earlier start stops uncounted
    thread=new Thread() {
      public void run() {
        while (isOn && thread==this) {
	  try {Thread.sleep(100);} catch (InterruptedException e) {}
          if (thread==this) ticker++;
        }
      }
    };
    thread.setPriority(6);
    thread.start();
  }
}
