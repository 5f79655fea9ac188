/*
 * Carries an exception across the connection. Encoding records the exception's class name, message
 * and every stack frame as JSON. Decoding loads the named class, builds a new instance through its
 * one-String constructor with the message, and installs the sent frames as its stack trace. Any
 * Exception raised while decoding is caught and turned into an ExceptionReply holding a
 * RemoteServerException.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.exception.RemoteServerException;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;

import java.lang.reflect.Constructor;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExceptionReplyConverter extends MessageConverter<ExceptionReply> {

    public static final String
            EXCEPTION_NAME = "exception_name",
            EXCEPTION_CLASS = "exception_class",
            EXCEPTION_MESSAGE = "exception_message",
            EXCEPTION_STACK_TRACE = "exception_stack_trace",
            STACK_TRACE_ELEMENT_CLASS_NAME = "stack_trace_element_class_name",
            STACK_TRACE_ELEMENT_FILE_NAME = "stack_trace_element_file_name",
            STACK_TRACE_ELEMENT_LINE_NUMBER = "stack_trace_element_line_number",
            STACK_TRACE_ELEMENT_METHOD_NAME = "stack_trace_element_method_name";

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject buildJSONObject(final ExceptionReply object) {

        JSONObject json = null;

        if (object != null) {

            json = new JSONObject();
            setMessageProperties(json, object);

            // The reply must hold an exception, or getClass below throws NullPointerException.
            final Exception exception = object.getException();

            json.put(EXCEPTION_NAME, exception.getClass().getSimpleName());
            // buildObject passes this fully qualified name from getName to Class.forName. The
            // simple name written above could not be loaded that way.
            json.put(EXCEPTION_CLASS, exception.getClass().getName());
            json.put(EXCEPTION_MESSAGE, exception.getMessage());

            final StackTraceElement[] stackTraceElements = exception.getStackTrace();
            StackTraceElement stackTraceElement = null;

            final JSONArray stackTrace = new JSONArray();
            JSONObject serializedElement = null;

            // Frames keep the same indexes as in getStackTrace, so index 0 stays the most recent
            // call. The file name may be null when a frame has no source information.
            for (int i = 0; i < stackTraceElements.length; i++) {

                stackTraceElement = stackTraceElements[i];

                serializedElement = new JSONObject();

                serializedElement.put(STACK_TRACE_ELEMENT_CLASS_NAME, stackTraceElement.getClassName());
                serializedElement.put(STACK_TRACE_ELEMENT_FILE_NAME, stackTraceElement.getFileName());
                serializedElement.put(STACK_TRACE_ELEMENT_LINE_NUMBER, stackTraceElement.getLineNumber());
                serializedElement.put(STACK_TRACE_ELEMENT_METHOD_NAME, stackTraceElement.getMethodName());

                stackTrace.add(i, serializedElement);
            }

            json.put(EXCEPTION_STACK_TRACE, stackTrace);
        }

        return (json);
    }

    @Override
    public ExceptionReply buildObject(final JSONObject json) {

        ExceptionReply reply = null;

        if (json != null) {

            final String operation = getOperation(json);

            if ((operation != null) && (operation.equals("exception_reply"))) {

                try {

                    final String
                            exceptionClassName = (String) json.get(EXCEPTION_CLASS),
                            exceptionMessage = (String) json.get(EXCEPTION_MESSAGE);

                    // Only exception types may be instantiated from the received class name.
                    final Class<? extends Exception> exceptionClass = Class.forName(exceptionClassName).asSubclass(Exception.class);
                    // The class needs a public constructor taking one String. A class with only a
                    // no-argument constructor throws NoSuchMethodException here, and the catch
                    // below replaces it with a RemoteServerException.
                    final Constructor<?> constructor = exceptionClass.getConstructor(String.class);

                    final Exception exception = (Exception) constructor.newInstance(exceptionMessage);

                    // Set the exception's stack trace.

                    final JSONArray stackTraceObjects = (JSONArray) json.get(EXCEPTION_STACK_TRACE);
                    // A missing stack trace property throws NullPointerException at size(), which
                    // the catch below also handles.
                    final StackTraceElement[] stackTrace = new StackTraceElement[stackTraceObjects.size()];
                    JSONObject stackTraceObject = null;

                    for (int i = 0; i < stackTraceObjects.size(); i++) {

                        stackTraceObject = (JSONObject) stackTraceObjects.get(i);

                        // The line number is read through Number because json-simple parses it as
                        // a Long; intValue narrows it back to the int the constructor takes.
                        stackTrace[i] = new StackTraceElement(
                                (String) stackTraceObject.get(STACK_TRACE_ELEMENT_CLASS_NAME),
                                (String) stackTraceObject.get(STACK_TRACE_ELEMENT_METHOD_NAME),
                                (String) stackTraceObject.get(STACK_TRACE_ELEMENT_FILE_NAME),
                                ((Number) stackTraceObject.get(STACK_TRACE_ELEMENT_LINE_NUMBER)).intValue()
                        );
                    }

                    // Only a non-empty trace replaces the one the new exception captured on this
                    // side when it was constructed. An empty array leaves that local trace in
                    // place.
                    if ((stackTrace != null) && (stackTrace.length > 0) && (stackTrace[0] != null)) {

                        exception.setStackTrace(stackTrace);
                    }

                    reply = new ExceptionReply(exception);

                } catch (final Exception exception) {

                    // Reached for ClassNotFoundException, for ClassCastException from asSubclass
                    // (for example "java.lang.String" as the class name), for
                    // InvocationTargetException when the constructor throws, and for bad casts on
                    // malformed JSON.
                    reply = new ExceptionReply(
                            new RemoteServerException("Caught exception while parsing ExceptionReply", exception)
                    );
                }
            }
        }

        return (reply);
    }
}
