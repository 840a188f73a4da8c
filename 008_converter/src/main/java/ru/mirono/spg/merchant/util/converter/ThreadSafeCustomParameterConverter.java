/*
 * Keeps the converter parameter per thread, so that threads sharing one converter instance can
 * each set and read their own value.
 */
package ru.mirono.spg.merchant.util.converter;

import org.dozer.DozerConverter;

public abstract class ThreadSafeCustomParameterConverter<A, B> extends DozerConverter<A, B> {

    ThreadLocal<String> threadLocalParameter = new ThreadLocal<String>();

    public ThreadSafeCustomParameterConverter(Class<A> prototypeA, Class<B> prototypeB) {
        super(prototypeA, prototypeB);
    }

    public void setParameter(String parameter) {
        threadLocalParameter.set(parameter);
    }

    @Override
    public String getParameter() {
        String parameter = threadLocalParameter.get();
        // On a thread's first read the parameter comes from the superclass and is cached for that
        // thread. Later superclass changes are not seen there.
        if (parameter == null) {
            parameter = super.getParameter();
            setParameter(parameter);
        }
        return parameter;
    }

}
