package com.vmware.vdcs.placement.api;

import java.io.Serializable;

/**
 * Pairs a fabric with data that only that fabric reads. The class is Serializable, so it only
 * serializes when opaqueData is serializable too.
 */
public class FabricData implements Serializable {
   private static final long serialVersionUID = 1L;

   /**
    * Different fabrics participating in the placement process.
    */
   public static enum Fabric {
      COMPUTE,
      STORAGE,
      NETWORK,
      PBM;
   }

   /**
    * Name of the fabric the data is relevant to.
    */
   final Fabric fabricName;
   /**
    * Opaque data set by the fabric.
    */
   Object opaqueData;

   public FabricData(Fabric fabricName, Object opaqueData) {
      this.fabricName = fabricName;
      this.opaqueData = opaqueData;
   }

   public Fabric getFabricName() {
      return fabricName;
   }

   public Object getOpaqueData() {
      return opaqueData;
   }

   /**
    * fabricName is fixed at construction; only the opaque payload can be replaced.
    */
   public void setOpaqueData(Object opaqueData) {
      this.opaqueData = opaqueData;
   }

   @Override public String toString() {
      return String.format("FabricData [fabricName=%s, opaqueData=%s", fabricName, opaqueData);
   }
}
