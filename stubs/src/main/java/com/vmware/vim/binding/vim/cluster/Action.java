// Replaces the vim binding's cluster Action data object, the base of the actions of a DRS recommendation.
package com.vmware.vim.binding.vim.cluster;

import java.io.Serializable;

/**
 * No type or target is kept here, unlike the vSphere cluster Action.
 */
public class Action implements Serializable {
   private static final long serialVersionUID = 1L;
}
