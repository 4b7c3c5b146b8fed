/*
 * Unchecked placement error that keeps two views of a failure: a plain message returned by
 * getMessage and a list of localizable messages returned by getMessages. Most constructors set
 * both from their arguments. The DrsFaults constructor walks each per-VM fault and turns every
 * nested exception into a localizable message chosen by its type. It appends each default text to
 * the message and takes the first nested exception as the cause.
 */
package com.vmware.vdcs.storagefabric.api;

import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vdcs.storagefabric.MessageKeys;
import com.vmware.vim.binding.vim.cluster.DrsFaults;
import com.vmware.vim.binding.vim.fault.GenericDrsFault;
import com.vmware.vim.binding.vim.fault.InsufficientStorageSpace;
import com.vmware.vim.binding.vim.fault.InvalidState;
import com.vmware.vim.binding.vim.fault.StorageVmotionIncompatible;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.List;

public class StorageFabricPlacementException extends StorageFabricException {

   private static final long serialVersionUID = 1L;
   private static Logger logger  = LoggerHelper.getLogger(StorageFabricPlacementException.class.getName());
   /**
    * Text that getMessage returns in place of Throwable's message; every constructor assigns it.
    */
   private String errMessage     = "";
   /**
    * Localizable messages in the order added; only the MessageKeys and DrsFaults constructors add
    * to it.
    */
   private final List<LocalizableMessage> messages = new ArrayList<LocalizableMessage>();

   public StorageFabricPlacementException(String message) {
      super(message);
      this.errMessage = message;
   }

   public StorageFabricPlacementException(String message, Throwable cause) {
      super(message, cause);
      this.errMessage = message;
   }

   /**
    * Keeps defaultMessage as the plain text and adds one localizable message built from key with
    * args.
    */
   public StorageFabricPlacementException(String defaultMessage, MessageKeys key, Object... args) {
      super(defaultMessage);
      this.errMessage = defaultMessage;
      final LocalizableMessage localizableMessage = key.getLocalizable(args);
      this.messages.add(localizableMessage);
   }

   /**
    * drsFault must be non-null, since its faults are read directly; the message is the given
    * prefix followed by each fault's default text with no separator, e.g. "Placement failed. "
    * plus two faults gives "Placement failed. <first text><second text>".
    */
   public StorageFabricPlacementException(String message, DrsFaults drsFault) {
      super(message);
      StringBuilder messageBuilder = null;
      if (message != null && message.length() > 0) {
         messageBuilder = new StringBuilder(message.length()*4);
         messageBuilder.append(message);
      } else {
         messageBuilder = new StringBuilder();
      }
      DrsFaults.FaultsByVm[] faultByVm = drsFault.getFaultsByVm();
      if (faultByVm != null)
      {
         for (DrsFaults.FaultsByVm fault : faultByVm) {
            // Disk details are only available when the per-VM entry is the virtual-disk subtype.
            DrsFaults.FaultsByVirtualDisk faultsDisk = null;
            if (fault instanceof DrsFaults.FaultsByVirtualDisk) {
               faultsDisk = (DrsFaults.FaultsByVirtualDisk) fault;
            }
            Exception[] faultExceptions = fault.getFault();
            if (faultExceptions != null && faultExceptions.length > 0)
            {
               for (Exception e : faultExceptions)
               {
                  LocalizableMessage localizableMessage = null;
                  // Each nested exception picks one message key by type, checked in this order; a
                  // missing VM, disk or datastore becomes an empty string in the arguments.
                  if (e instanceof StorageVmotionIncompatible) {
                     StorageVmotionIncompatible sviException = ((StorageVmotionIncompatible) e);
                     String vmId = (fault.getVm() == null)? "": fault.getVm().toString();
                     String diskId = "";
                     if ((faultsDisk != null) && (faultsDisk.getDisk() != null)) {
                        diskId = String.valueOf(faultsDisk.getDisk().getDiskId());
                     }
                     String datastore = "";
                     if (sviException.getDatastore() != null) {
                        datastore = sviException.getDatastore().toString();
                     }
                     String faultMessage = (e.getMessage() == null)? "": e.getMessage();
                     localizableMessage = MessageKeys.storage_vmotion_incompatible_datastore.getLocalizable(
                           vmId , diskId, datastore, faultMessage);
                     logger.debug(e, "Storage Fabric placement for {0} failed with " +
                     				"StorageVmotionIncompatible error.", vmId);
                  } else if (e instanceof InsufficientStorageSpace) {
                     String vmId = (fault.getVm() == null)? "": fault.getVm().toString();
                     localizableMessage = MessageKeys.insufficient_storagespace.getLocalizable(vmId);
                     logger.debug(e, "Storage Fabric placement for {0} failed with " +
                     				"InsufficientStorageSpace error.", vmId);
                  } else if (e instanceof InvalidState) {
                     String vmId = (fault.getVm() == null)? "": fault.getVm().toString();
                     localizableMessage = MessageKeys.invalid_state.getLocalizable(vmId);
                     logger.debug(e, "Storage Fabric placement for {0} failed with " +
                     				"InvalidState error.", vmId);
                  } else if ((e instanceof GenericDrsFault) && (e.getMessage() != null))
                  {
                     logger.debug(e, "Storage Fabric placement failed with " +
                     				"generic DRS error: {0}.", e.getMessage());
                     localizableMessage = MessageKeys.generic_drs_error.getLocalizable(e.getMessage());
                  } else
                  {
                     logger.debug(e, "Storage Fabric placement failed.");
                     localizableMessage    = MessageKeys.general_placement.getLocalizable();
                  }
                  this.messages.add(localizableMessage);
                  messageBuilder.append(localizableMessage.getDefaultMessage());
                  // super(message) leaves the cause unset, so the first nested exception becomes
                  // the cause and later ones are only reported as messages; initCause may run just
                  // once.
                  if (getCause() == null)
                  {
                     initCause(e);
                  }
               }
               if (super.getStackTrace() == null)
               {
                  super.setStackTrace(faultExceptions[0].getStackTrace());
               }
            }
         }
      }
      this.errMessage = messageBuilder.toString();
   }

   @Override
   public String getMessage() {
      return errMessage;
   }

   /**
    * returns the LocalizableMessage list
    */
   public List<LocalizableMessage> getMessages() {
      // Returns the internal list itself, so changes made by callers are visible here.
      return messages;
   }

   /**
    * errMessage takes Throwable's message for a cause-only exception, which is the cause's
    * toString, or null when cause is null.
    */
   public StorageFabricPlacementException(Throwable cause) {
      super(cause);
      this.errMessage = super.getMessage();
   }

   protected StorageFabricPlacementException(String message, Throwable cause,
         boolean enableSuppression, boolean writableStackTrace) {
      super(message, cause, enableSuppression, writableStackTrace);
      this.errMessage = message;
   }
}
