/*
 * Receives throwables reported to it; the DEFAULT instance prints each stack trace to standard
 * error.
 */
package io.naga;

public interface ExceptionObserver {
	
	static final ExceptionObserver DEFAULT = new ExceptionObserver() {
		public void notifyExceptionThrown(Throwable ex) {
			ex.printStackTrace();
		}
	};
	
	void notifyExceptionThrown(Throwable ex);
	
}
