package ru.mirono.spg.merchant.util.converter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;

/**
 * Evaluates the mapping parameter as a JEXL expression, with "source" and "destination" as
 * variables, in both directions.
 */
public class JexlExpressionConverter extends ThreadSafeCustomParameterConverter<Object, Object> {

	JexlEngine engine;

	Map<Integer, Expression> expressionMap = new HashMap<Integer, Expression>();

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
		// Each distinct parameter is compiled once and then reused, keyed by its hashCode.
		Expression expression = expressionMap.get(getParameter().hashCode());
		if (expression == null) {
			expression = getEngine().createExpression(getParameter());
			expressionMap.put(getParameter().hashCode(), expression);
		}
		return expression;
	}

	JexlEngine getEngine() {
		// The engine is created on first use.
		if (engine == null) {
			engine = new JexlEngine();
		}
		return engine;
	}

}
