/*
 * Measures one call of a subclass's run(). It calls pre(), prints the heap in use, total and free
 * in kilobytes with the free share as a percentage, runs run(), prints the same figures again and
 * the elapsed seconds.
 */
package com.ai.ipu.server.cache;

import com.ai.ipu.basic.doc.NonJavaDoc;

import java.text.NumberFormat;

@NonJavaDoc
public abstract class SpendingTest{
	private static NumberFormat nf = NumberFormat.getPercentInstance();
	/**
	 * Divides every kilobyte figure; at 1 they stay plain kilobytes.
	 */
	private static int size = 1 ;
	public void exec(){
		pre();
		Runtime runtime = Runtime.getRuntime();
		long start = System.currentTimeMillis();
		long total = runtime.totalMemory();
		long free = runtime.freeMemory();
		println("运行前内存使用情况:(k) 耗用:"+(total-free)/1024/size+"	总计:"+(total/1024/size)+"	空闲:"+free/1024/size+"	"+nf.format((double)free/total));
		run();
		total = runtime.totalMemory();
		free = runtime.freeMemory();
		long end = System.currentTimeMillis();
		println("运行后内存使用情况:(k) 耗用:"+(total-free)/1024/size+"	总计:"+(total/1024/size)+"	空闲:"+free/1024/size+"	"+nf.format((double)free/total));
		println("时间耗费情况(秒):"+(double)(end-start)/1000);
	}
	protected void pre(){
		
	}
	
	protected abstract int run();
	static void println(String s){
		System.out.println(s);
	}
	
}
