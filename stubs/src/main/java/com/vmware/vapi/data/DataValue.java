// Replaces the vAPI runtime's DataValue: the dynamic value of a method's input.
package com.vmware.vapi.data;

public interface DataValue {
}
