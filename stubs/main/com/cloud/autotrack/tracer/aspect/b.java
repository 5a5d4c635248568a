// Stand-in for the auto-track tracer aspect (com.cloud.autotrack.tracer.aspect.b), not served:
// the around advice of woven clicks. It records the join point and proceeds it, so the body runs.
package com.cloud.autotrack.tracer.aspect;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b {

    private static final b INSTANCE = new b();
    /** Join points advised, oldest first. */
    public static final List<String> TRACED = Collections.synchronizedList(new ArrayList<String>());

    public static b a() {
        return INSTANCE;
    }

    public Object a(ProceedingJoinPoint joinPoint) {
        TRACED.add(joinPoint.toShortString());
        try {
            return joinPoint.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
