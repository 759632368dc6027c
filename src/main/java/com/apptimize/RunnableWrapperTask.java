package com.apptimize;

class RunnableWrapperTask extends Counter {
	
	final Dispatcher3 dispatcher;
	final Counter val$runnable;

	RunnableWrapperTask(Dispatcher3 dispatcher, Counter runnable) {
		this.dispatcher = dispatcher;
		this.val$runnable = runnable;
	}

	@Override
	public void run() {
		this.dispatcher.dispatch(val$runnable);
	}
}
