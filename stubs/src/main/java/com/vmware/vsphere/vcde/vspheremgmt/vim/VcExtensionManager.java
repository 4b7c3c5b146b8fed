// Replaces the vspheremgmt VcExtensionManager: registers an extension file, with the task types it names, with the vCenter stand-in.
package com.vmware.vsphere.vcde.vspheremgmt.vim;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.util.ResourceUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.VcenterStandIn;

/**
 * An extension file is an XML document such as
 * {@code <extension key="com.vmware.vdcs"><taskType id="com.vmware.vdcs.CreateVm"/></extension>};
 * its path is a file path, or a class path resource with the "classpath:" prefix.
 */
public class VcExtensionManager {
   private final VcenterStandIn vcenter;

   public VcExtensionManager(VcenterStandIn vcenter) {
      this.vcenter = vcenter;
   }

   public Future<Void> registerExtension(String extensionPath) {
      CompletableFuture<Void> result = new CompletableFuture<>();
      try (InputStream in = ResourceUtils.getURL(extensionPath).openStream()) {
         Element extension = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
         NodeList nodes = extension.getElementsByTagName("taskType");
         List<String> taskTypes = new ArrayList<>();
         for (int i = 0; i < nodes.getLength(); i++) {
            taskTypes.add(((Element) nodes.item(i)).getAttribute("id"));
         }
         vcenter.registerExtension(extension.getAttribute("key"), taskTypes);
         result.complete(null);
      } catch (Exception e) {
         result.completeExceptionally(e);
      }
      return result;
   }
}
