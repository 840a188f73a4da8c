package ru.mirono.spg.merchant.util.converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;

/**
 * Evaluates the mapping parameter as a JEXL expression, with "source" and "destination" as
 * variables, in both directions.
 */
public class JexlExpressionConverter extends ThreadSafeCustomParameterConverter<Object, Object> {

	volatile JexlEngine engine;

	Map<String, Expression> expressionMap = new ConcurrentHashMap<String, Expression>();

	public JexlExpressionConverter() {
		super(Object.class, Object.class);
	}

	@Override
	public Object convertFrom(Object source, Object destination) {
		return evaluate(source, destination);
	}

	@Override
	public Object convertTo(Object source, Object destination) {
		return evaluate(source, destination);
	}

	Object evaluate(Object source, Object destination) {
		JexlContext context = new MapContext();
		context.set("source", source);
		context.set("destination", destination);
		return getExpression().evaluate(context);
	}

	Expression getExpression() {
		// Each distinct parameter is compiled once and then reused, keyed by the parameter itself.
		Expression expression = expressionMap.get(getParameter());
		if (expression == null) {
			expression = getEngine().createExpression(getParameter());
			expressionMap.put(getParameter(), expression);
		}
		return expression;
	}

	JexlEngine getEngine() {
		// The engine is created on first use. Threads racing here may each create one; any of
		// them compiles the same expressions.
		if (engine == null) {
			engine = new JexlEngine();
		}
		return engine;
	}

}
