// Stand-in for commons-math's MathIllegalArgumentException under its obfuscated name (thrown by the
// statistics when they cannot be evaluated), on commons-math3's.
package org.b.a.a.a;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.util.Localizable;

public class a_2 extends MathIllegalArgumentException {

    public a_2(Localizable pattern, Object... args) {
        super(pattern, args);
    }
}
