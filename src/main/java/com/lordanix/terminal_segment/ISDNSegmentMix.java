package com.lordanix.terminal_segment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池计数测试：向线程池提交大量任务，每个任务对计数器加一，
 * 并每秒输出一次当前计数。
 */
public class ISDNSegmentMix {

	
	/**
	 * execCount is written only through the synchronized inc(), so all increments are serialized;
	 * it is volatile, so main reads the latest count without that lock.
	 */
	static volatile int execCount = 0;
	public synchronized static void inc(){
		execCount++;
	}
	public static void main(String[] args) throws Exception {

		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		ThreadPoolExecutor executor = new ThreadPoolExecutor(20,20,10,TimeUnit.SECONDS,queue);
		
		for(int i=0;i<50000;i++){
			try{
				executor.execute(new Thread(){
					public void run() {
						try{
							inc();
						}catch(Exception e){
							
						}
					}
				});
			}catch(Exception e){
				
			}
		}
		
		// The loop never ends and the executor is never shut down, so its 20 core threads keep the
		// JVM running.
		while (true){
			Thread.sleep(1000);
			System.out.println(execCount);
		}
	}
}
