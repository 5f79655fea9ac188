package com.cyrolin.dorvevo.util;

import java.lang.reflect.InvocationTargetException;

/**
 * A utility class
 */
public class Throwables {
	/**
	 * Throw a checked exception of the first class that matches <tt>t</tt>. If none of the classes
	 * match the specified exception, we throw the default exception associated with
	 * the exception up from the reflection layer.
	 * @param Throwable to rethrow
	 * @param checked exception class to throw
	 * @param runtime exception class to throw when checked exception is not found
	 */
	public static <C extends Throwable, R extends RuntimeException>
	void throwIfInstance(Throwable t, Class<C> c, Class<R> r) throws C {
		// The checked class is tested first, then the runtime fallback runs; the fallback always
		// throws, so this method never returns normally.
		throwIfInstance(t, c);
		// If t is an unchecked exception of another class, it is still wrapped in a new r rather
		// than rethrown as is.
		throwDefaultException(t, r);
	}
	
	/**
	 * Throw a checked exception of the first class that matches <tt>t</tt>. If none of the classes
	 * match the specified exception, we throw the default exception associated with
	 * the exception up from the reflection layer.
	 * @param Throwable to rethrow
	 * @param ordered list of checked exception classes to throw
	 * @param runtime exception class to throw when checked exception is not found
	 */
	public static <C1 extends Throwable, C2 extends Throwable, R extends RuntimeException>
	void throwIfInstance(Throwable t, Class<C1> c1, Class<C2> c2, Class<R> r) throws C1, C2 {
		// Classes are tested in argument order and the first match wins, so a subclass must come
		// before its superclass or it is never chosen.
		throwIfInstance(t, c1);
		throwIfInstance(t, c2);
		throwDefaultException(t, r);
	}
	
	/**
	 * Throw a checked exception of the first class that matches <tt>t</tt>. If none of the classes
	 * match the specified exception, we throw the default exception associated with
	 * the exception up from the reflection layer.
	 * @param Throwable to rethrow
	 * @param ordered list of checked exception classes to throw
	 * @param runtime exception class to throw when checked exception is not found
	 */
	public static <C1 extends Throwable, C2 extends Throwable, C3 extends Throwable, R extends RuntimeException>
	void throwIfInstance(Throwable t, Class<C1> c1, Class<C2> c2, Class<C3> c3, Class<R> r) throws C1, C2, C3 {
		throwIfInstance(t, c1);
		throwIfInstance(t, c2);
		throwIfInstance(t, c3);
		throwDefaultException(t, r);
	}
	
	/**
	 * Throw a checked exception of the first class that matches <tt>t</tt>. If none of the classes
	 * match the specified exception, we throw the default exception associated with
	 * the exception up from the reflection layer.
	 * @param Throwable to rethrow
	 * @param ordered list of checked exception classes to throw
	 * @param runtime exception class to throw when checked exception is not found
	 */
	public static <C1 extends Throwable, C2 extends Throwable, C3 extends Throwable, C4 extends Throwable, R extends RuntimeException>
	void throwIfInstance(Throwable t, Class<C1> c1, Class<C2> c2, Class<C3> c3, Class<C4> c4, Class<R> r) throws C1, C2, C3, C4 {
		throwIfInstance(t, c1);
		throwIfInstance(t, c2);
		throwIfInstance(t, c3);
		throwIfInstance(t, c4);
		throwDefaultException(t, r);
	}
	
	/**
	 * Throw a checked exception of the first class that matches <tt>t</tt>. If none of the classes
	 * match the specified exception, we throw the default exception associated with
	 * the exception up from the reflection layer.
	 * 
	 * @param Throwable to rethrow
	 * @param ordered list of checked exception classes to throw
	 * @param runtime exception class to throw when checked exception is not found
	 */
	public static <C1 extends Throwable, C2 extends Throwable, C3 extends Throwable, C4 extends Throwable, C5 extends Throwable, R extends RuntimeException>
	void throwIfInstance(Throwable t, Class<C1> c1, Class<C2> c2, Class<C3> c3, Class<C4> c4, Class<C5> c5, Class<R> r) throws C1, C2, C3, C4, C5 {
		throwIfInstance(t, c1);
		throwIfInstance(t, c2);
		throwIfInstance(t, c3);
		throwIfInstance(t, c4);
		throwIfInstance(t, c5);
		throwDefaultException(t, r);
	}
	
	/**
	 * Throw the exception if it is instance of specified exception
	 * @param throwable to check
	 * @param exception which will be thrown if instance
	 * @throws E the exception specified
	 */
	public static <E extends Throwable> void throwIfInstance(Throwable t, Class<E> exceptionClass) throws E {
		// A subclass instance matches too; a null t matches nothing and falls through to the
		// default exception.
		if (exceptionClass.isInstance(t)) {
			// Rethrows the same object, so its original stack trace is kept.
			throw exceptionClass.cast(t);
		}
	}
	
	/**
	 * Throw the expection as default if all exception matching failed
	 * @param t
	 * @param defaultExceptionClass
	 */
	public static <E extends RuntimeException> void throwDefaultException(Throwable t, Class<E> defaultExceptionClass) {
		RuntimeException defaultException = null;
		try {
			// The default class needs a public constructor taking a Throwable; t becomes the cause
			// of the new exception.
			defaultException = defaultExceptionClass.getConstructor(Throwable.class).newInstance(t);
		} catch (InstantiationException e) {
			// Any reflection failure, including the constructor itself throwing, falls back to a
			// plain RuntimeException wrapping t; the reflection error is dropped.
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(t);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(t);
		} catch (SecurityException e) {
			throw new RuntimeException(t);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(t);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(t);
		}
		
		// thrown outside the try so that the reflection catches above cannot swallow it
		throw defaultException;
	}
	
}
