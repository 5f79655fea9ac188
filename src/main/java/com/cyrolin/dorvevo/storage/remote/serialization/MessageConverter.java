/*
 * Base for the message converters. It writes and reads the "operation" tag that the shown
 * subclasses check before decoding. It also implements the string-level JSONConverter methods by
 * printing or parsing JSON and delegating to the subclass's JSONObject methods.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.Message;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public abstract class MessageConverter<T extends Message> implements
		JSONConverter<T>
{

	public void setMessageProperties(JSONObject json, Message message)
	{
		json.put("operation", message.getOperation());
	}

	public String getOperation(JSONObject json)
	{
		return (String) json.get("operation");
	}

	@Override
	public String buildString(T object)
	{
		JSONObject json = buildJSONObject(object);
		// A null message yields no JSON object, and in that case no string either.
		return json != null ? json.toJSONString() : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T buildObject(String string)
	{
		try
		{
			// Text that parses to a non-object JSON value, such as an array, throws
			// ClassCastException here, which is not converted to IllegalArgumentException.
			return buildObject((JSONObject) JSONValue
					.parseWithException(string));
		}
		catch (ParseException parse)
		{
			throw new IllegalArgumentException(
					"String argument is not valid JSON.", parse);
		}
	}

	@Override
	public boolean willBuildObject(String string)
	{
		boolean willBuildObject = false;
		try
		{
			// Any Exception, including parse failures and wrongly typed fields, is logged at
			// FINEST and leaves the result false. A null from buildObject, meaning a different
			// operation tag, also gives false.
			willBuildObject = buildObject(string) != null;
		}
		catch (Exception exception)
		{
			Logger.getLogger(MessageConverter.class.getName()).log(
					Level.FINEST, "String argument is not a valid message.",
					exception);
			exception.printStackTrace();
		}
		return willBuildObject;
	}

}
