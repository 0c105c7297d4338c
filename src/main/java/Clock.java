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
    // counts tenths of a second while running
    thread=new Thread() {
      public void run() {
        while (isOn) {
	  try {Thread.sleep(100);} catch (InterruptedException e) {}
          ticker++;
        }
      }
    };
    thread.setPriority(6);
    thread.start();
  }
}
