// Replaces the vmomi RequestContext: the context data sent along with a request.
package com.vmware.vim.vmomi.core;

public interface RequestContext {
}
