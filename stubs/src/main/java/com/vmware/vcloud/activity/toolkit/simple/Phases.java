// Replaces the activity toolkit's Phases: a recording proxy whose phase methods return a Phase instead of running.
package com.vmware.vcloud.activity.toolkit.simple;

import org.springframework.cglib.proxy.Callback;
import org.springframework.cglib.proxy.CallbackFilter;
import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.Factory;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.NoOp;
import org.springframework.objenesis.Objenesis;
import org.springframework.objenesis.ObjenesisStd;

public final class Phases {
   private static final Objenesis OBJENESIS = new ObjenesisStd(true);

   // Methods returning a Phase are recorded; the rest run as declared (the proxy is never used for them).
   private static final CallbackFilter PHASE_METHODS = method -> Phase.class.equals(method.getReturnType()) ? 0 : 1;

   private static final MethodInterceptor RECORDER =
         (proxy, method, args, methodProxy) -> new Phase(method, args == null ? new Object[0] : args.clone(), 0);

   private Phases() {
   }

   /**
    * A proxy of the activity class (built without running a constructor; the proxy class lives in the activity's
    * package, so package-private phase methods are recorded too).
    */
   public static <T> T of(Class<T> activityClass) {
      Enhancer enhancer = new Enhancer();
      enhancer.setSuperclass(activityClass);
      enhancer.setCallbackTypes(new Class<?>[] { MethodInterceptor.class, NoOp.class });
      enhancer.setCallbackFilter(PHASE_METHODS);
      Class<?> proxyClass = enhancer.createClass();
      Object proxy = OBJENESIS.newInstance(proxyClass);
      ((Factory) proxy).setCallbacks(new Callback[] { RECORDER, NoOp.INSTANCE });
      return activityClass.cast(proxy);
   }
}
