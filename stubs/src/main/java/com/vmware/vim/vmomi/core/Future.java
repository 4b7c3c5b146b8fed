// Replaces the vmomi callback future: a java.util.concurrent.Future that the caller completes.
package com.vmware.vim.vmomi.core;

public interface Future<T> extends java.util.concurrent.Future<T> {
   void setResult(T result);

   void setException(Exception e);
}
