/*
 * Dozer converter that maps values both ways through a fixed table of pairs. The constructor
 * builds one lookup map for each direction.
 */
package ru.mirono.spg.common.util.converter;

import java.util.HashMap;
import java.util.Map;

import org.dozer.DozerConverter;

public class EnumeratedDozerConverter<A, B> extends DozerConverter<A, B> {

    Map<A, B> aToB;
    Map<B, A> bToA;

    public EnumeratedDozerConverter(Class<A> prototypeA, Class<B> prototypeB, Object[][] pairs) {

        super(prototypeA, prototypeB);

        aToB = new HashMap<> (pairs.length);
        bToA = new HashMap<> (pairs.length);

        for (Object[] pair : pairs) {

            // Element 0 of each pair is the A side and element 1 the B side. If a key repeats, the
            // last pair wins.
            A a = (A) pair[0];
            B b = (B) pair[1];

            aToB.put (a, b);
            bToA.put (b, a);

        }

    }

    @Override
    public A convertFrom(B source, A destination) {
        // A value that is not in the table yields null.
        return bToA.get (source);
    }

    @Override
    public B convertTo(A source, B destination) {
        return aToB.get (source);
    }

}
