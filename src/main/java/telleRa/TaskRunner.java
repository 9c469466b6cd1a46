/*
 * Starts background work and blocks the caller until it ends. run uses startPlain, one thread per
 * loader in the shared RunState, when no RecordReader is given, else startFiltered, the reader on
 * its own thread. Each also starts a monitor thread that every 200 ms derives
 * state.progressPercent from progressDone and progressTotal, and quits when progress is full or
 * the workers stop. After a further 500 ms it calls setFinished(true), setting the volatile flag
 * that run polls every 100 ms.
 */
package telleRa;

/**
 *  
 * task runner;
 * 
 */
public class TaskRunner {
	volatile boolean finished = false;

	public int progress = 0;
	
	RunState state;
	RecordReader query;
	
	public TaskRunner(RecordReader q, RunState s)
	{
		query = q;
		state = s;
	}
	
	public void run() {
		state.progressPercent = 0;

		if (query == null) {
			this.startPlain();
		}
		else {
			this.startFiltered();
		}
		
		// Fixed deadline of 16400000 ms; hitting it returns from run without stopping the started
		// threads.
		long end = System.currentTimeMillis() + 16400000;
		
		try {
			int count = 0;
			while(!finished) {
				if (System.currentTimeMillis() >= end) {
					break;
				}
				
				count++;

				Thread.sleep(100);
				
				// With 100 ms sleeps, every 600th pass comes about once a minute.
				if (count%600 == 0) {
					QueryLog.logError("ShowUserInfoProgressBar", query == null ? "showProgress()" :"showQueryUserFilterProgress()");
				}
			}
		}
		catch(Exception e) {
			//do nothing;
		}
	}

	public void startPlain()
	{
		for(int i=0; i<state.loaders.length; i++) {
			new Thread(state.loaders[i]).start();
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					while(!finished) {
						state.progressPercent = (int) (state.progressDone * 100 / state.progressTotal);
						
						if (state.progressDone == state.progressTotal) {
							break;
						}
						
						// The loop stops once no worker still has its running flag set.
						boolean f = true;
						for(int i=0; i<state.loaders.length; i++) {
							if (state.loaders[i].running) {
								f = false;
								break;
							}
						}
						
						if (f) {
							break;
						}
						
						Thread.sleep(200);
					}
				}
				catch(Exception e) {
					//do nothing;
				}

				try{
					Thread.sleep(500);
				}
				catch(Exception e){}

				setFinished(true);
			}
		}).start();
	}
	

	public void startFiltered()
	{
		state.progressDone = 0;
		state.progressTotal = query.fileEnd - query.filePos;
		
		new Thread(query).start();

		new Thread(new Runnable() {
			public void run() {
				try {
					while(!finished) {
						state.progressPercent = (int) (state.progressDone * 100 / state.progressTotal);
						
						if (state.progressDone == state.progressTotal) {
							break;
						}
						
						if (query.finished) {
							break;
						}
						
						Thread.sleep(200);
					}
				}
				catch(Exception e) {
					//do nothing;
				}

				// Set on every exit, including full progress or a caught exception.
				query.finished = true;
				
				try{
					Thread.sleep(500);
				}
				catch(Exception e){}

				setFinished(true);
			}
		}).start();
	}
	
	
	 public synchronized void setFinished(boolean n) {
	        this.finished = n;
	 }
	 
	 public synchronized boolean isFinished() {
	        return this.finished;
	  }
}
