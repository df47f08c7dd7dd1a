package net.fenlanix.v2007.word;

public class ContentObserver{
	
		private static final int LINESSIZE = 46;
	
		private  double size = 0;
	
		private Handler handler;

		private Dispatcher dispatcher;

		public ContentObserver(Handler handler,Dispatcher dispatcher) {
			this.dispatcher = dispatcher;
			this.handler = handler;
		}
		
		/**
		 * Allows overflow when more than half of _size still fits. With size 40: _size 10 gives 50
		 * > 46, but 6 > 5, so it fits; _size 14 gives 6 > 7 false.
		 */
		public boolean doesContentFit(double _size){
	
			/* content size incl _size fits into page */
			boolean doesFit = size+_size<=LINESSIZE;
	
			/* content doesn't fit */
			if(doesFit==false){
				double diffSize = LINESSIZE-size;
	
				/* content is less than half of _size over limit. therefore let it fit. */
				if(diffSize>_size/2){
					return true;
				}else{
					/* can't let it fit */
					return false;
				}
	
			}
	
			return doesFit;
	
		}
		
		/**
		 * doesContentFit never adds; callers must add sizes here themselves.
		 */
		public void addToCurrentSize(double _size){
			size+=_size;
		}
		
		public void reset(){
			size=0;
		}
	
		public void pageEndReached() {
	
				dispatcher.stopProcessing();
	
		}
		

		
		public void resume(){
			dispatcher.resume();
		}
	

}
