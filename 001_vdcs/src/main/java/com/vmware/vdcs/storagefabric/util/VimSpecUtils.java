package com.vmware.vdcs.storagefabric.util;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimSpecUtils {

   /**
    * Serializable only if both elements are. Equality and hashing treat two null elements as
    * equal.
    */
   public static class Pair<FirstType, SecondType> implements Serializable {

      private static final long serialVersionUID = 1L;

      private final FirstType _first;

      private final SecondType _second;

      public Pair(FirstType first, SecondType second) {
         _first = first;
         _second = second;
      }

      public FirstType getFirst() {
         return _first;
      }

      public SecondType getSecond() {
         return _second;
      }

      @Override
      public boolean equals(Object obj) {

         if (obj == this) {
            return true;
         }
         if (!(obj instanceof Pair)) {
            return false;
         }

         Pair<?, ?> other = (Pair) obj;

         // The reference test covers two nulls and identical objects. Past it, a null on this side
         // means not equal.
         if ((_first != other._first) && (_first == null || !_first.equals(other._first))) {
            return false;
         }
         if ((_second != other._second) && (_second == null || !_second.equals(other._second))) {
            return false;
         }
         return true;
      }

      @Override
      public int hashCode() {

         int hc1 = 0;

         if (_first != null) {
            hc1 = _first.hashCode();
         }

         int hc2 = 0;

         if (_second != null) {
            hc2 = _second.hashCode();
         }

         // Null elements hash as 0. For example, hashes 2 and 3 give 2*37+3 = 77. Order matters,
         // so swapping the elements usually changes the hash.
         return hc1 * 37 + hc2;
      }

      @Override
      public String toString() {
         return String.format("<%s,%s>", _first, _second);
      }
   }

   /**
    * Represents a path to a file on a datastore.
    */
   public static class FileDatastorePath implements Serializable {

      private static final long serialVersionUID = 1L;

      /**
       * equals and hashCode dereference dsName and dsMoRef, so both must be non-null on any
       * instance that is compared or hashed. Only the DatastorePath constructor checks dsMoRef.
       */
      private final String dsName;

      /**
       * Helper method to get the Vim name of the datastore.
       *
       * @return The Vim name of the datastore.
       */
      public String getDatastoreName() {
         return dsName;
      }

      private final ManagedObjectReference dsMoRef;

      /**
       * Helper method to get the MoRef of the datastore.
       *
       * @return The MoRef of the datastore.
       */
      public ManagedObjectReference getDatastoreMoRef() {
         return dsMoRef;
      }

      private final String subFolderPath;

      /**
       * Helper method to get the Vim name of the sub-folder containing the file.
       * May be null or empty if the file resides in the root folder of the datastore.
       *
       * @see getVimFullPath Helper method to get the full Vim path of the file on the
       *      datastore.
       *
       * @return The Vim name of the sub-folder.
       */
      public String getSubFolderPath() {
         return subFolderPath;
      }

      private final String fileName;

      /**
       * Helper method to get the Vim name of the file.
       *
       * @return The Vim name of the file.
       */
      public String getFileName() {
         return fileName;
      }

      private final String fileExtension;

      /**
       * Helper method to get the extension of the file.
       *
       * @return The extension of the file.
       */
      public String getFileExtension() {
         return fileExtension;
      }


      /**
       * Constructor.
       *
       * @param dsMoRef The MoRef of the datastore.
       * @param dsName The Vim name of the datastore.
       * @param subFolderPath The Vim name of the sub-folder containing the file. May be
       *           null for files residing in the root folder.
       * @param fileName The Vim name of the file.
       * @param fileExtension The extension name of the file.
       */
      public FileDatastorePath(ManagedObjectReference dsMoRef,
                               String dsName,
                               String subFolderPath,
                               String fileName,
                               String fileExtension) {
         // Asserts run only with -ea. Without it, a null dsName is stored and fails later in
         // hashCode.
         assert (dsName != null) : "dsName is null";
         this.dsMoRef = dsMoRef;
         this.dsName = dsName;
         this.subFolderPath = subFolderPath;
         this.fileName = fileName;
         this.fileExtension = fileExtension;
      }

      /**
       * Constructor.
       *
       * @param dsMoRef The MoRef of the datastore.
       * @param dsName The Vim name of the datastore.
       * @param subFolderPath The Vim name of the sub-folder containing the file. May be
       *           null for files residing in the root folder.
       * @param fileFullName The Vim name of the file.
       */
      public FileDatastorePath(ManagedObjectReference dsMoRef,
                               String dsName,
                               String subFolderPath,
                               String fileFullName) {
         assert (dsName != null) : "dsName is null";
         this.dsMoRef = dsMoRef;
         this.dsName = dsName;
         this.subFolderPath = subFolderPath;

         // Splits at the last dot and keeps the dot with the extension. "disk.vm.vmdk" gives
         // "disk.vm" and ".vmdk". "disk" gives "disk" and null. ".hidden" gives "" and ".hidden".
         Pair<String, String> fileNameAndExtension = splitFileNameAndExtension(fileFullName);
         this.fileName = fileNameAndExtension.getFirst();
         this.fileExtension = fileNameAndExtension.getSecond();
      }

      private Pair<String, String> splitFileNameAndExtension(String fileFullName) {
         String fileName;
         String fileExtension;

         int lastDot = -1;
         // A null full name yields a null name and a null extension.
         if (fileFullName != null) {
            lastDot = fileFullName.lastIndexOf('.');
         }

         if (lastDot != -1) {
            fileName = fileFullName.substring(0, lastDot);
            fileExtension = fileFullName.substring(lastDot);
         }
         else {
            fileName = fileFullName;
            fileExtension = null;
         }

         return new Pair<String, String>(fileName, fileExtension);
      }

      /**
       * Constructor.
       *
       * @param dsMoRef The MoRef of the datastore.
       * @param path The VimDatastorePath containing information about the path to the
       *           file.
       */
      public FileDatastorePath(ManagedObjectReference dsMoRef, DatastorePath path) {
         if (dsMoRef == null) {
            throw new NullPointerException("dsMoRef");
         }
         if (path == null) {
            throw new NullPointerException("path");
         }

         this.dsMoRef = dsMoRef;
         this.dsName = path.getDatastoreName();
         // The parsed path name is "", not null, for a file in the datastore root. The path
         // getters treat both the same except getVimDatastoreSubFolderPath.
         this.subFolderPath = path.getPathName();

         this.fileName = path.getFileName();
         this.fileExtension = path.getFileExtension();
      }


      /**
       * Helper method to get the Vim absolute path name of the file.
       *
       * @return The Vim absolute path name of the file.
       */
      public String getVimFullPath() {
         // With ds "d", sub "vm", file "a" and ext ".vmdk", this returns "[d] vm/a.vmdk". With a
         // null or empty sub it returns "[d] a.vmdk". With a null file name it returns the
         // sub-folder path alone.
         String fileName = getFileName();

         if (fileName == null) {
            return getVimDatastoreSubFolderPath();
         }
         else {
            String fileExtension = getFileExtension();
            if (fileExtension == null) {
               fileExtension = "";
            }
            String filePath = fileName + fileExtension;

            if (subFolderPath == null || subFolderPath.length() == 0) {
               return String.format("%1$s %2$s", getVimDatastorePath(), filePath);
            }
            return String.format("%1$s/%2$s", getVimDatastoreSubFolderPath(), filePath);
         }
      }

      /**
       * Helper method to get the forward slash relative path name of the file.
       *
       * @return The relative path name of the file without the '[ds-name]' information.
       */
      public String getRelativePath() {
         // Only the sub-folder's backslashes become slashes and no datastore prefix is added. For
         // example, sub "vm\disks" with "a.vmdk" gives "vm/disks/a.vmdk".
         String posixSubFolderPath = subFolderPath == null ? "" : subFolderPath.replace("\\", "/");
         String fileName = getFileName();

         if (fileName == null) {
            return posixSubFolderPath;
         }
         else {
            String fileExtension = getFileExtension();
            if (fileExtension == null) {
               fileExtension = "";
            }
            String filePath = fileName + fileExtension;

            if (posixSubFolderPath.length() == 0) {
               return filePath;
            }
            return String.format("%1$s/%2$s", posixSubFolderPath, filePath);
         }
      }

      /**
       * Helper method to get the Vim path name of the file as it needs to be used in create
       * bodies.
       *
       * @return The Vim absolute path name of the containing sub-folder.
       */
      public String getVimDatastoreSubFolderPath() {
         if (subFolderPath == null) {
            return getVimDatastorePath();
         }

         return String.format("%1$s %2$s", getVimDatastorePath(), subFolderPath);
      }

      /**
       * Helper method to get the Vim path name of the datastore containing the file as
       * it needs to be used in create bodies.
       *
       * @return The Vim path name of the datastore.
       */
      public String getVimDatastorePath() {
         String datastoreName = getDatastoreName();
         if (datastoreName == null || datastoreName.length() == 0) {
            return "[]";
         }

         // For example, "ds1" gives "[ds1]".
         return String.format("[%1$s]", datastoreName);
      }

      @Override
      public String toString() {
         // The extension is not printed, so paths that differ only by extension print alike.
         return String.format("[dsName=%1$s, subFolderName=%2$s, fileName=%3$s, dsValref=%4$s]",
                              getDatastoreName(),
                              getSubFolderPath(), getFileName(), getDatastoreMoRef());
      }

      @Override
      public boolean equals(Object other) {
         if (other == null) {
            return false;
         }

         if (this == other) {
            return true;
         }

         if (!(other instanceof FileDatastorePath)) {
            return false;
         }

         // All five fields take part. The extension counts, so "a.vmdk" and "a.vmx" on the same
         // folder differ.
         FileDatastorePath path = (FileDatastorePath) other;

         boolean eq = getDatastoreMoRef().equals(path.getDatastoreMoRef()) &&
               getDatastoreName().equals(path.getDatastoreName());

         eq = eq && areEqual(this.getSubFolderPath(), path.getSubFolderPath());
         eq = eq && areEqual(this.getFileName(), path.getFileName());
         eq = eq && areEqual(this.getFileExtension(), path.getFileExtension());

         return eq;
      }

      /**
       * Null-safe: two nulls are equal, and one null against a value is not.
       */
      private boolean areEqual(Object left, Object right) {
         if (left != null) {
            return left.equals(right);
         }
         else if (right != null) {
            return right.equals(left);
         }
         else {
            return true;
         }
      }

      @Override
      public int hashCode() {

         // Null optional fields are skipped rather than hashed. This stays consistent with equals,
         // which treats two nulls as equal.
         int result = 43;

         result = this.dsName.hashCode() * 7 + result;
         result = this.dsMoRef.hashCode() * 7 + result;

         if (this.subFolderPath != null) {
            result = this.subFolderPath.hashCode() * 7 + result;
         }

         if (this.fileName != null) {
            result = this.fileName.hashCode() * 7 + result;
         }

         if (this.getFileExtension() != null) {
            result = this.getFileExtension().hashCode() * 7 + result;
         }

         return result;
      }
   }

   /**
    * Represents a path to a VM specific file on a datastore.
    */
   public static final class VmDatastorePath extends FileDatastorePath {

      private static final long serialVersionUID = 1L;

      /**
       * The dot belongs to the extension because the getters join name and extension directly.
       */
      private static final String VMX_EXT = ".vmx";

      /**
       * Constructor.
       *
       * @param dsMoRef The MoRef of the datastore.
       * @param dsName The Vim name of the datastore.
       * @param subFolderPath The Vim name of the sub-folder containing the file. May be
       *           null for files residing in the root folder.
       * @param fileName The Vim name of the file.
       */
      public VmDatastorePath(ManagedObjectReference dsMoRef,
                             String dsName,
                             String subFolderPath,
                             String fileName) {
         // fileName is used as given, so it must not already end in ".vmx" or the full path ends
         // in ".vmx.vmx".
         super(dsMoRef, dsName, subFolderPath, fileName, VMX_EXT);
      }
   }

   /**
    * Represents a vim datastore path.
    */
   public static final class DatastorePath {

      /**
       * Group 1 is the datastore name inside brackets and group 2 the folder path, "" at the root.
       * Group 3 is the file name and group 4 the extension from the last dot, or null. "[ds1]
       * vm/sub/a.b.vmdk" gives ds1, vm/sub, a.b and .vmdk. A space must follow "]". A path ending
       * in "/" does not match. "[ds] .vmx" gives file name ".vmx" with no extension.
       */
      private static final Pattern datastorePathPattern =
            Pattern.compile("^\\[([^\\]]*)\\] (.*?)/?([^/]+?)(\\.[^./]*)?$");

      private final String datastoreName;

      private final String pathName;

      private final String fileName;

      private final String fileExtension;

      /**
       * Instances come only from parse, so the fields always hold match groups.
       */
      private DatastorePath(String datastoreName,
                                  String pathName,
                                  String fileName,
                                  String fileExtension) {
         this.datastoreName = datastoreName;
         this.pathName = pathName;
         this.fileName = fileName;
         this.fileExtension = fileExtension;
      }

      /**
       * Parse a vim datastore path string.
       *
       * @param path Vim datastore path to parse.
       */
      public static DatastorePath parse(String path) {
         if (path == null) {
            throw new NullPointerException("path");
         }
         Matcher match = datastorePathPattern.matcher(path);
         if (!match.matches()) {
            throw new IllegalArgumentException("Invalid datastore path: " + path);
         }
         return new DatastorePath(match.group(1), match.group(2), match.group(3), match.group(4));
      }

      /**
       * Gets the datastore name.
       */
      public String getDatastoreName() {
         return datastoreName;
      }

      /**
       * Gets the path name.
       */
      public String getPathName() {
         return pathName;
      }

      /**
       * Gets the file name.
       */
      public String getFileName() {
         return fileName;
      }

      /**
       * Gets the file extension.
       */
      public String getFileExtension() {
         return fileExtension;
      }

      /**
       * Gets the full file name.
       */
      public String getFullFileName() {
         return fileExtension != null ? fileName + fileExtension : fileName;
      }
   }

   /**
    * Represents a path to a VMDK file on a datastore.
    */
   public static class VmdkDatastorePath extends FileDatastorePath {

      /**
       * UID required for serialization
       */
      private static final long serialVersionUID = 1L;

      /**
       * The dot is included because the parsed extension includes it: "[ds] vm/a.vmdk" yields
       * ".vmdk".
       */
      private static final String VMDK_EXT = ".vmdk";

      /**
       * Constructor.
       *
       * @param dsMoRef The MoRef of the datastore.
       * @param dsName The Vim name of the datastore.
       * @param subFolderPath The Vim name of the sub-folder containing the file. May be
       *           null for files residing in the root folder.
       * @param fileName The Vim name of the file without the ".vmdk" extension.
       */
      public VmdkDatastorePath(ManagedObjectReference dsMoRef,
                               String dsName,
                               String subFolderPath,
                               String fileName) {
         // fileName must exclude the extension, which is appended here.
         super(dsMoRef, dsName, subFolderPath, fileName, VMDK_EXT);
      }

      /**
       * Constructor.
       *
       * @param dsMoRef The MoRef of the datastore.
       * @param path The VimDatastorePath containing information about the vmdk file path.
       */
      public VmdkDatastorePath(ManagedObjectReference dsMoRef, DatastorePath path) {
         super(dsMoRef, path);

         // This check follows super(), which must come first. The comparison is case-sensitive, so
         // ".VMDK" or a missing extension is rejected.
         if (!VMDK_EXT.equals(path.getFileExtension())) {
            throw new IllegalArgumentException("Invalid file extension in vmdk datastore path [" + path +
                  "].");
         }
      }
   }

}
