// Replaces the vmomi client FutureImpl.
package com.vmware.vim.vmomi.client.common.impl;

import com.vmware.vim.vmomi.core.impl.BlockingFuture;

public class FutureImpl<T> extends BlockingFuture<T> {
}
