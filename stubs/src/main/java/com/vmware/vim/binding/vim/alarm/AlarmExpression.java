// Replaces the vim binding's AlarmExpression data object, the base of alarm trigger expressions.
package com.vmware.vim.binding.vim.alarm;

import java.io.Serializable;

public interface AlarmExpression extends Serializable {
}
