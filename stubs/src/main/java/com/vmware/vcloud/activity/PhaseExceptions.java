// Replaces the activity toolkit's @PhaseExceptions: throwables of a phase that go to the activity's phaseException.
package com.vmware.vcloud.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PhaseExceptions {
   Class<? extends Throwable>[] value();
}
