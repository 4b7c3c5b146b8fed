package com.vmware.vdcs.storagefabric.util;

import com.vmware.vdcs.placement.api.FabricData;
import com.vmware.vdcs.storagefabric.SfPlacementResult;
import com.vmware.vdcs.storagefabric.api.StorageFabricPlacementException;
import com.vmware.vdcs.storagefabric.util.VimSpecUtils.VmdkDatastorePath;
import com.vmware.vim.binding.impl.pbm.ServerObjectRefImpl;
import com.vmware.vim.binding.impl.vim.cluster.PlacementSpecImpl;
import com.vmware.vim.binding.impl.vim.option.OptionValueImpl;
import com.vmware.vim.binding.impl.vim.vm.ConfigSpecImpl;
import com.vmware.vim.binding.impl.vim.vm.FileInfoImpl;
import com.vmware.vim.binding.impl.vim.vm.device.VirtualDiskImpl;
import com.vmware.vim.binding.pbm.ServerObjectRef;
import com.vmware.vim.binding.vim.cluster.Action;
import com.vmware.vim.binding.vim.cluster.DrsFaults;
import com.vmware.vim.binding.vim.cluster.PlacementAction;
import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.binding.vim.cluster.PlacementSpec.PlacementType;
import com.vmware.vim.binding.vim.cluster.Recommendation;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.vm.CloneSpec;
import com.vmware.vim.binding.vim.vm.ConfigOption;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.FileInfo;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vim.vm.RelocateSpec.DiskLocator;
import com.vmware.vim.binding.vim.vm.device.VirtualCdrom;
import com.vmware.vim.binding.vim.vm.device.VirtualCdrom.IsoBackingInfo;
import com.vmware.vim.binding.vim.vm.device.VirtualController;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice.BackingInfo;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice.FileBackingInfo;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk.FlatVer2BackingInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;
import com.vmware.vsphere.vcde.vspheremgmt.util.IdUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Miscellaneous utility methods for Vim object related operations.
 *
 * All the methods in the class help in the conversion of SPBM and VIM types
 * and in creating the VIM spec for the service.
 *
 */
public class SFVimSpecUtil {

    /**
     * Static logger, the only state the methods share; every method is static and works only on
     * its arguments.
     */
    private static Logger logger = LoggerHelper.getLogger(SFVimSpecUtil.class.getName());

    /**
     * Disk mode given to every backing made by createDefaultBacking.
     */
    public static final String PERSISTENT_DISK = "persistent";

    /**
     * Prefix to which generateVMName appends a random suffix.
     */
    public static final String VM_NAME_PREFIX = "placement-vm";

    private static final String VM_TYPE = "VirtualMachine";

    /**
     * Moref type matched by convertToServerObjectRef; getPlacementSpec also uses it as the type of
     * the random placement key.
     */
    private static final String VIRTUAL_MACHINE_MOREF_TYPE = "VirtualMachine";

    /**
     * Moref type that convertToServerObjectRef maps to an SPBM datastore reference.
     */
    private static final String DATA_STORE_MOREF_TYPE = "Datastore";

    /**
     * The Enum SfFabricDataType.
     */
    public enum SfFabricDataType {

        /** The placement spec. */
        PLACEMENT_SPEC,
        /** The placement adhere map. */
        PLACEMENT_ADHERE_MAP,
        /** The placement isocdrom disk map. */
        PLACEMENT_ISOCDROM_DISK_MAP,
        /** The placement disk isocdrom map. */
        PLACEMENT_DISK_ISOCDROM_MAP,
        /** The internal current cluster. */
        INTERNAL_CURRENT_CLUSTER,
        /** The internal adhere disk keys. */
        INTERNAL_ADHERE_DISK_KEYS
    }

    public enum SfPlacementResultType {
        VM_HOME_DATASTORE,
        VM_HOST
    }

    /**
     * Get PlacementSpec for VM clone;
     *
     * @param vm
     * @param cloneSpec
     * @return
     */
    public static PlacementSpec getCloneVmPlacementSpec(ManagedObjectReference vm, CloneSpec cloneSpec) {
        return getPlacementSpec(PlacementType.clone, vm, null, null, cloneSpec);
    }

    /**
     * Get PlacementSpec for VM relocation;
     *
     * @param vm
     * @param relocateSpec
     * @return
     */
    public static PlacementSpec getRelocateVmPlacementSpec(ManagedObjectReference vm, RelocateSpec relocateSpec) {
        return getPlacementSpec(PlacementType.relocate, vm, null, relocateSpec, null);
    }

    /**
     * get PlacementSpec for VM reconfig;
     *
     * @param vm
     * @param configSpec
     * @return
     */
    public static PlacementSpec getReconfigVmPlacementSpec(ManagedObjectReference vm, ConfigSpec configSpec) {
        return getPlacementSpec(PlacementType.reconfigure, vm, configSpec, null, null);
    }

    /**
     * A created VM has no existing moref, so no VM is passed and only the config spec is set.
     */
    public static PlacementSpec getCreateVmPlacementSpec(ConfigSpec configSpec) {
        return getPlacementSpec(PlacementType.create, null, configSpec, null, null);
    }

    /**
     * Sets only the spec that matches the type, and adds default backings to the disks in that
     * spec's device changes, so the caller's spec objects are modified. The matching spec must be
     * non-null: configSpec for create and reconfigure, relocateSpec for relocate, cloneSpec for
     * clone. A missing vm is simply left unset.
     */
    public static PlacementSpec getPlacementSpec(PlacementType type, ManagedObjectReference vm, ConfigSpec configSpec,
            RelocateSpec relocateSpec, CloneSpec cloneSpec) {
        PlacementSpec placeSpec = new PlacementSpecImpl();
        if (vm != null) {
            placeSpec.setVm(vm);
        }
        switch (type) {
        case create:
            placeSpec.setConfigSpec(configSpec);
            addDefaultDiskBacking(configSpec.getDeviceChange());
            break;
        case reconfigure:
            placeSpec.setConfigSpec(configSpec);
            addDefaultDiskBacking(configSpec.getDeviceChange());
            break;
        case relocate:
            addDefaultDiskBacking(relocateSpec.getDeviceChange());
            placeSpec.setRelocateSpec(relocateSpec);
            break;
        case clone:
            // A clone without a location has no device changes to fill, but the clone spec is
            // still attached.
            if (cloneSpec.getLocation() != null) {
                addDefaultDiskBacking(cloneSpec.getLocation().getDeviceChange());
            }
            placeSpec.setCloneSpec(cloneSpec);
            break;
        default:
            break;
        }

        // The type is stored by name, for example "clone", which is the string
        // setDefaultDiskBackings switches on.
        placeSpec.setPlacementType(type.name());
        // Each call gets a fresh random VirtualMachine-typed moref URI as the key, so two specs
        // built from the same input still have different keys.
        placeSpec.setKey(IdUtils.getRandomMoRefUri(VIRTUAL_MACHINE_MOREF_TYPE).toString());
        // Asks placement not to require prerequisite moves of other objects;
        // setDefaultDiskBackings sets the same flag on specs it is given.
        placeSpec.setDisallowPrerequisiteMoves(true);

        logger.trace("placement spec: {0}", placeSpec);
        return placeSpec;
    }

    /**
     * A null value is ignored and still counts as success. The opaque data map is created on first
     * use, and a repeated key overwrites the earlier value. If the opaque data is some other type,
     * the cast fails, the exception is logged and false is returned. The assert only runs when
     * assertions are enabled.
     */
    public static boolean setFabricData(FabricData fabricData, String key, Object value) {
        assert (fabricData != null);
        if (value == null) {
            return true;
        }

        try {
            Object data = fabricData.getOpaqueData();
            HashMap<String, Object> dataMap = null;
            if (data == null) {
                dataMap = new HashMap<String, Object>();
                fabricData.setOpaqueData(dataMap);
            } else {
                dataMap = (HashMap<String, Object>) data;
            }
            dataMap.put(key, value);
            return true;
        } catch (Exception e) {
            logger.error("Error in setFabricData:", e);
        }
        return false;
    }

    /**
     * Throws StorageFabricPlacementException on a null result, on no recommendations with a DRS
     * fault (the fault is passed along), and on no recommendations without a fault. Otherwise only
     * PlacementActions of the first recommendation are read, and a later action overwrites the
     * home datastore and any disk entries already set.
     */
    public static SfPlacementResult parsePlacementResult(PlacementResult placeResult,
            Map<Integer, Integer> deviceKeyMap) {
        SfPlacementResult sfPlacement = new SfPlacementResult();
        HashMap<String, ManagedObjectReference> diskDsMap = new HashMap<String, ManagedObjectReference>();
        // The map is attached before it is filled, so the disk entries added below end up in the
        // returned result.
        sfPlacement.setDiskDatastoreMap(diskDsMap);
        if (placeResult == null) {
            logger.warn("No Placement result returned for the storage requirements.");
            throw new StorageFabricPlacementException("No placement result returned for the storage requirements.");
        }
        if (ArrayUtils.isEmpty(placeResult.getRecommendations()) && (placeResult.getDrsFault() != null)) {
            DrsFaults drsFault = placeResult.getDrsFault();
            logger.error("Placement failed for the storage requirements: {0} ", drsFault);
            throw new StorageFabricPlacementException("Placement failed for the storage requirements. \n", drsFault);
        }

        logger.trace("SDRS Placement result = {0}", placeResult);
        Recommendation[] recommendations = placeResult.getRecommendations();
        if (ArrayUtils.isEmpty(recommendations)) {
            throw new StorageFabricPlacementException("No placement recommendation returned for the storage requirements.");
        }
        Action[] actions = recommendations[0].getAction();
        // Only the first recommendation is used.
        for (Action action : actions) {
            if (action instanceof PlacementAction) {
                PlacementAction placeAction = (PlacementAction) action;
                RelocateSpec result = placeAction.getRelocateSpec();
                // Home datastore, host and disk move type are taken together, and only from a
                // relocate spec that names a datastore.
                if (result.getDatastore() != null) {
                    sfPlacement.setVmHomeDatastore(result.getDatastore());
                    sfPlacement.setVmHost(result.getHost());
                    sfPlacement.setDiskMoveType(result.getDiskMoveType());
                }
                if (result.getDisk() != null) {
                    // Disk ids are translated through deviceKeyMap when one is given. For example,
                    // with {2000=2001}, locator disk 2000 is stored under "2001", while an
                    // unmapped disk 3000 stays "3000".
                    if (deviceKeyMap != null && deviceKeyMap.size() > 0) {
                        for (DiskLocator diskLoc : result.getDisk()) {
                            Integer diskId = deviceKeyMap.get(diskLoc.getDiskId());
                            diskDsMap.put(String.valueOf(diskId == null ? diskLoc.getDiskId() : diskId.intValue()),
                                    diskLoc.getDatastore());
                        }
                    } else {
                        for (DiskLocator diskLoc : result.getDisk()) {
                            diskDsMap.put(String.valueOf(diskLoc.getDiskId()), diskLoc.getDatastore());
                        }
                    }
                }
            }
        }

        return sfPlacement;
    }

    /**
     * Prepare VmConfigSpec for volume creation
     *
     * @param vmConfigSpec
     */
    public static void fillConfigSpec(ConfigSpec vmConfigSpec, ManagedObjectReference dsMoRef, String datastoreName) {
        // The path is set only when no VM path is present. If a FileInfo exists but has no path,
        // it is replaced by a new FileInfo that holds only the path. For example, datastoreName
        // "ds1" gives "[ds1]".
        assert (StringUtils.isNotEmpty(datastoreName));

        FileInfo fileInfo = new FileInfoImpl();
        if ((vmConfigSpec.getFiles() == null) || (vmConfigSpec.getFiles().getVmPathName() == null)) {
            fileInfo.setVmPathName(new StringBuilder("[").append(datastoreName).append("]").toString());
            vmConfigSpec.setFiles(fileInfo);
        }
    }

    /**
     * Gets a vm name followed by a random suffix.
     *
     * @return the generated vm name
     */
    public static String generateVMName() {
        // The suffix is the first four characters of a random UUID, which are hex digits. For
        // example, a UUID starting "3f2a" gives "placement-vm3f2a".
        return new StringBuilder(VM_NAME_PREFIX).append(UUID.randomUUID().toString().substring(0, 4)).toString();
    }

    /**
     * Default disk backing.
     *
     * @return the virtual device. file backing info
     */
    public static FileBackingInfo createDefaultBacking() {
        // A new object is built on each call, so disks never share one backing instance.
        FlatVer2BackingInfo backingInfo = new VirtualDiskImpl.FlatVer2BackingInfoImpl();
        backingInfo.setDiskMode(PERSISTENT_DISK);
        backingInfo.setThinProvisioned(false);
        backingInfo.setFileName("");
        return backingInfo;
    }

    /**
     * Adds a default backing to every virtual disk without one.
     *
     * @param deviceSpecs
     */
    public static void addDefaultDiskBacking(VirtualDeviceSpec[] deviceSpecs) {
        // A null array is a no-op. Disks that already have a backing and non-disk devices are left
        // untouched.
        if (deviceSpecs != null) {
            for (VirtualDeviceSpec deviceSpec : deviceSpecs) {
                // Set path within disk default to empty string for good measure
                if (deviceSpec.getDevice() instanceof VirtualDisk) {
                    VirtualDisk disk = (VirtualDisk) deviceSpec.getDevice();
                    if (disk.getBacking() == null) {
                        FileBackingInfo backingInfo = createDefaultBacking();
                        disk.setBacking(backingInfo);
                    }
                }
            }
        }
    }

    /**
     * Adds a default backing to the disk if it has none.
     *
     * @param disk
     */
    public static void addDefaultDiskBacking(VirtualDisk disk) {
        // Same rule as the array version for one disk; a null disk is ignored.
        if (disk != null) {
            // Set path within disk default to empty string for good measure
            if (disk.getBacking() == null) {
                FileBackingInfo backingInfo = createDefaultBacking();
                disk.setBacking(backingInfo);
            }
        }
    }

    /**
     * Iso cdrom disk format to driver/disk if required. Those CD roms will be
     * passed to placement engine for dslocator.
     *
     * @param deviceSpecs
     */
    public static HashMap<Integer, VirtualCdrom> convertIsoCDRomToDisk(VirtualDeviceSpec[] deviceSpecs,
            HashMap<Integer, VirtualDisk> isoCDRomDiskMap) {
        HashMap<Integer, VirtualCdrom> result = new HashMap<Integer, VirtualCdrom>();
        int counter = 0;
        if (deviceSpecs != null) {
            for (VirtualDeviceSpec spec : deviceSpecs) {
                VirtualDevice device = spec.getDevice();
                if (device instanceof VirtualCdrom && device.getBacking() != null
                        && (device.getBacking() instanceof IsoBackingInfo)) {
                    VirtualDisk disk = isoCDRomDiskMap.get(((VirtualCdrom) device).getKey());
                    if (disk != null) {
                        deviceSpecs[counter].setDevice(disk);
                        result.put(device.getKey(), (VirtualCdrom) device);
                    } else { // This is not supposed to happen;
                        logger.warn("VirtualDisk cannot be found in the isoCdromDiskMap {0}", device.getKey());
                    }
                }
                // Incremented for every spec, matched or not, so it stays equal to the position of
                // the current spec in the array.
                counter++;
            }
        }
        return result;
    }

    /**
     * Converts the disks standing in for iso cdroms back to the cdroms, taking
     * over the datastore and file name of the disk backing.
     *
     * @param deviceSpecs
     */
    public static void convertDiskToIsoCDRom(VirtualDeviceSpec[] deviceSpecs,
            HashMap<Integer, VirtualCdrom> isoCdromMap) {
        int counter = 0;
        if ((deviceSpecs != null) && (isoCdromMap != null)) {
            for (VirtualDeviceSpec spec : deviceSpecs) {
                VirtualDevice device = spec.getDevice();
                if (device instanceof VirtualDisk && isoCdromMap.containsKey(device.getKey())) {
                    VirtualCdrom cdrom = isoCdromMap.get(device.getKey());
                    IsoBackingInfo isoBacking = (IsoBackingInfo) cdrom.getBacking();
                    // This is the same device as above, read through the index that counter keeps
                    // aligned with the loop.
                    FlatVer2BackingInfo diskBacking = (FlatVer2BackingInfo) deviceSpecs[counter].getDevice()
                            .getBacking();
                    isoBacking.setDatastore(diskBacking.getDatastore());
                    isoBacking.setFileName(diskBacking.getFileName());
                    deviceSpecs[counter].setDevice(cdrom);
                }
                counter++;
            }
        }
    }

    /**
     * Gets the fabric data of the particular fabric type.
     *
     * @param fabricData
     *            the fabric data
     * @param type
     *            the type
     * @return the fabric data
     */
    @SuppressWarnings("unchecked")
    public static Object getFabricData(FabricData fabricData, String type) {
        // Returns null when the FabricData, its opaque data or the key is missing. Opaque data
        // that is not a HashMap raises a ClassCastException here, because this cast is not caught.
        if ((fabricData != null) && (fabricData.getOpaqueData() != null)) {
            HashMap<String, Object> fabricDataMap = (HashMap<String, Object>) fabricData.getOpaqueData();
            return fabricDataMap.get(type);
        } else {
            return null;
        }
    }

    /**
     * Fill virtual disk backing.
     *
     * @param isRelocate
     *            the is relocate
     * @param deviceSpec
     *            the device spec
     * @param dsMoRef
     *            the ds mo ref
     * @param dsName
     *            the ds name
     */
    public static void fillVirtualDiskBacking(boolean isRelocate, VirtualDeviceSpec deviceSpec,
            ManagedObjectReference dsMoRef, String dsName) {
        // Non-disk devices and null specs are skipped, and a missing backing gets the default one
        // first. Only file backings are changed. On relocate, or when the file name is blank or
        // the datastore is missing, the backing is pointed at dsMoRef, with the full path built by
        // VmdkDatastorePath. Otherwise the existing backing is kept.
        if ((deviceSpec != null) && (deviceSpec.getDevice() != null)) {
            if (deviceSpec.getDevice() instanceof VirtualDisk) {
                VirtualDisk disk = (VirtualDisk) deviceSpec.getDevice();
                if (disk.getBacking() == null) {
                    addDefaultDiskBacking(disk);
                }
                BackingInfo backingInfo = disk.getBacking();
                if (backingInfo instanceof FileBackingInfo) {
                    FileBackingInfo diskBackingInfo = (FileBackingInfo) backingInfo;
                    if (isRelocate || StringUtils.isBlank(diskBackingInfo.getFileName())
                            || (diskBackingInfo.getDatastore() == null)) {
                        VmdkDatastorePath vmdkPath = new VmdkDatastorePath(dsMoRef, dsName, null, null);
                        diskBackingInfo.setDatastore(dsMoRef);
                        diskBackingInfo.setFileName(vmdkPath.getVimFullPath());
                    } else {
                        logger.debug("Disk backing is already set for this disk {0}:  {1}",
                                disk.getDeviceInfo().getLabel(), diskBackingInfo.getFileName());
                        // Only moref values are compared. A backing on another datastore keeps its
                        // datastore, and the difference is only logged.
                        if (!diskBackingInfo.getDatastore().getValue().equals(dsMoRef.getValue())) {
                            logger.warn("Unhandled case for switch disk datastore from  {0} to {1}",
                                    diskBackingInfo.getDatastore(), dsMoRef);
                        }
                    }
                }

            }
        }
    }

    /**
     * Prepare VmConfigSpec for volume creation
     *
     * @return the vm config spec
     */
    public static ConfigSpec createVirtualMachineConfigSpec(String vmName, ManagedObjectReference datastoreMoRef,
            String datastoreName, String hwVersion, String guestId, int vcpu, int numOfCoresPerSocket, long memoryMB,
            boolean isNestedHvEnabled, ConfigOption defaultVmConfigOption, Map<String, String> extraOptions,
            boolean isForSDRS) {
        // The device list is never filled, so the spec's device changes are always an empty array.
        List<VirtualDeviceSpec> deviceSpec = new LinkedList<VirtualDeviceSpec>();

        ConfigSpec vmConfigSpec = new ConfigSpecImpl();
        vmConfigSpec.setName(vmName);
        vmConfigSpec.setVersion(hwVersion);
        vmConfigSpec.setGuestId(guestId);
        vmConfigSpec.setNumCPUs(vcpu);
        vmConfigSpec.setNumCoresPerSocket(numOfCoresPerSocket);
        vmConfigSpec.setMemoryMB(memoryMB);

        // Nested HV is set only when requested; false leaves the field unset instead of setting it
        // to FALSE.
        if (isNestedHvEnabled) {
            vmConfigSpec.setNestedHVEnabled(Boolean.TRUE);
        }

        OptionValue[] oValue = getExtraConfigurationParameters(extraOptions);
        vmConfigSpec.setExtraConfig(oValue);

        FileInfo fileInfo = new FileInfoImpl();
        // For SDRS the path names no datastore and datastoreName is not used; otherwise the path
        // is "[datastoreName]".
        if (isForSDRS) {
            fileInfo.setVmPathName("[]");
            vmConfigSpec.setFiles(fileInfo);
        } else {
            fileInfo.setVmPathName(new StringBuilder("[").append(datastoreName).append("]").toString());
            vmConfigSpec.setFiles(fileInfo);
        }
        vmConfigSpec.setDeviceChange(deviceSpec.toArray(new VirtualDeviceSpec[0]));
        return vmConfigSpec;
    }

    /**
     *
     * @param extraOptions
     * @return
     */
    private static OptionValue[] getExtraConfigurationParameters(Map<String, String> extraOptions) {
        Map<String, String> defaults = new HashMap<String, String>();
        List<OptionValue> extraConfig = new LinkedList<OptionValue>();
        for (Entry<String, String> entry : defaults.entrySet()) {
            OptionValue dev = new OptionValueImpl();
            dev.setKey(entry.getKey());
            dev.setValue(entry.getValue());
            extraConfig.add(dev);
        }

        // Each entry becomes one OptionValue, in the map's iteration order. For example, {"a"="1"}
        // gives one option with key "a" and value "1". A null map adds nothing.
        if (extraOptions != null) {
            for (Entry<String, String> entry : extraOptions.entrySet()) {
                OptionValue dev = new OptionValueImpl();
                dev.setKey(entry.getKey());
                dev.setValue(entry.getValue());
                extraConfig.add(dev);
            }
        }
        return extraConfig.toArray(new OptionValueImpl[0]);
    }

    /**
     * Callback that lets setDiskKeyMapping report each disk's match key and device key to
     * whichever collector the caller supplies.
     */
    private interface DiskKeyCrossVcMapper {
        void setMapping(String comboKey, Integer deviceKey);
    }

    /**
     * Splits device specs into controllers, keyed by device key, and a set of disks; every other
     * device is dropped. The array must be non-null, which mappingDiskKeysForCrossVcRelcate
     * ensures before calling.
     */
    private static Pair<Map<Integer, VirtualController>, Set<VirtualDisk>> getDiskAndControllerMapping(
            VirtualDeviceSpec[] specs) {
        Set<VirtualDisk> diskSet = new HashSet<VirtualDisk>();
        Map<Integer, VirtualController> controllerMap = new HashMap<Integer, VirtualController>();
        for (VirtualDeviceSpec spec : specs) {
            VirtualDevice device = spec.getDevice();
            if (device instanceof VirtualController) {
                controllerMap.put(device.getKey(), (VirtualController) device);
            } else if (device instanceof VirtualDisk) {
                diskSet.add((VirtualDisk) device);
            }
        }
        return Pair.of(controllerMap, diskSet);
    }

    private static void setDiskKeyMapping(Set<VirtualDisk> disks, Map<Integer, VirtualController> controllerMap,
            DiskKeyCrossVcMapper mapper) {
        // The match key is the controller's class string, its bus number, a colon and the disk's
        // unit number; a missing unit number counts as 0. For example, with class string C, bus 0
        // and unit 1, the key is "C0:1". A disk whose controller is not among the same specs gets
        // no key and is only logged.
        String keyFormatter = "%s%s:%s";
        for (VirtualDisk disk : disks) {
            VirtualController controller = controllerMap.get(disk.getControllerKey());
            if (controller != null) {
                Integer diskUnitNumber = disk.getUnitNumber();
                if (diskUnitNumber == null) {
                    diskUnitNumber = new Integer(0);
                }
                // use controller instance type, controller index and disk unit
                // number as key;
                String diskId = String.format(keyFormatter, controller.getClass().toString(),
                        controller.getBusNumber(), diskUnitNumber);
                mapper.setMapping(diskId, disk.getKey());
            } else {
                logger.warn("Controller cannot be found for the selected disk: {0}", disk.getKey());
            }
        }
    }

    /**
     * For Cross Vc vmotion, we need to adjust the disk key. The disks of the
     * config spec and of the relocate spec are matched by controller type,
     * controller bus number and disk unit number.
     *
     * @param configSpec
     * @param relocateSpec
     * @return map of config spec disk key to relocate spec disk key
     */
    public static Map<Integer, Integer> mappingDiskKeysForCrossVcRelcate(ConfigSpec configSpec,
            RelocateSpec relocateSpec) {
        // Returns an empty map if either spec has no device changes, disks or controllers. For
        // example, config disk 2000 on a controller at bus 0 unit 0, and relocate disk 2001 on a
        // controller of the same class at bus 0 unit 0, give {2000=2001}. The result has the shape
        // that parsePlacementResult expects as deviceKeyMap.
        final Map<Integer, Integer> diskKeyMap = new HashMap<Integer, Integer>();

        if ((configSpec.getDeviceChange() == null) || (configSpec.getDeviceChange().length == 0)
                || (relocateSpec.getDeviceChange() == null) || (relocateSpec.getDeviceChange().length == 0)) {
            return diskKeyMap;
        }

        Pair<Map<Integer, VirtualController>, Set<VirtualDisk>> configPair = getDiskAndControllerMapping(configSpec
                .getDeviceChange());
        final Map<Integer, VirtualController> configControllerMap = configPair.getLeft();
        final Set<VirtualDisk> configDiskSet = configPair.getRight();
        final Pair<Map<Integer, VirtualController>, Set<VirtualDisk>> relocatePair = getDiskAndControllerMapping(relocateSpec
                .getDeviceChange());
        final Map<Integer, VirtualController> relocateControllerMap = relocatePair.getLeft();
        final Set<VirtualDisk> relocateDiskSet = relocatePair.getRight();
        if (configDiskSet.isEmpty() || relocateDiskSet.isEmpty() || configControllerMap.isEmpty()
                || relocateControllerMap.isEmpty()) {
            return diskKeyMap;
        }

        final Map<String, Integer> configDiskKeyMap = new HashMap<String, Integer>();
        // The config pass must run first, so that the relocate pass can look up the keys it
        // stores. If two config disks share a match key, the later one wins.
        setDiskKeyMapping(configDiskSet, configControllerMap, new DiskKeyCrossVcMapper() {
            @Override
            public void setMapping(String comboKey, Integer deviceKey) {
                // map <diskId, device.key>
                configDiskKeyMap.put(comboKey, deviceKey);
            }
        });

        setDiskKeyMapping(relocateDiskSet, relocateControllerMap, new DiskKeyCrossVcMapper() {
            @Override
            public void setMapping(String comboKey, Integer deviceKey) {
                Integer configDiskKey = configDiskKeyMap.get(comboKey);
                // here we map <configspecDiskKey, relocateConfigDiskKey>
                if (configDiskKey != null) {
                    diskKeyMap.put(configDiskKey, deviceKey);
                }
            }
        });

        return diskKeyMap;
    }

    /**
     * Only VirtualMachine and Datastore morefs are converted; each keeps its value and server
     * GUID. Any other type raises IllegalArgumentException.
     */
    public static ServerObjectRef convertToServerObjectRef(ManagedObjectReference moref) {
        switch (moref.getType()) {
        case VIRTUAL_MACHINE_MOREF_TYPE:
            return new ServerObjectRefImpl(ServerObjectRef.ObjectType.virtualMachine.name(), moref.getValue(),
                    moref.getServerGuid());
        case DATA_STORE_MOREF_TYPE:
            return new ServerObjectRefImpl(ServerObjectRef.ObjectType.datastore.name(), moref.getValue(),
                    moref.getServerGuid());
        default:
            throw new IllegalArgumentException(String.format(
                    "Conversion of managedobject of type %s to ServerObjectRef is not handled", moref.getType()
                            .toString()));
        }
    }

    /**
     * The disk reference value is the VM moref value, a colon and the disk key; for example,
     * "vm-42" with 2000 gives "vm-42:2000". No server GUID is set.
     */
    public static ServerObjectRef convertToServerObjectRef(ManagedObjectReference vmMoref, int diskKey) {
        return new ServerObjectRefImpl(ServerObjectRef.ObjectType.virtualDiskId.toString(), vmMoref.getValue() + ":"
                + diskKey, null);
    }

    /**
     * Adds default disk backings to an existing spec, chosen by its placement type string, using
     * the same rules as getPlacementSpec. The key and type are left unchanged. The match is
     * case-sensitive, so any type string other than these four only gets the flag set.
     */
    public static PlacementSpec setDefaultDiskBackings(PlacementSpec placeSpec) {
        switch (placeSpec.getPlacementType()) {
        case "create":
            ConfigSpec configSpec = placeSpec.getConfigSpec();
            addDefaultDiskBacking(configSpec.getDeviceChange());
            break;
        case "reconfigure":
            configSpec = placeSpec.getConfigSpec();
            addDefaultDiskBacking(configSpec.getDeviceChange());
            break;
        case "relocate":
            RelocateSpec relocateSpec = placeSpec.getRelocateSpec();
            addDefaultDiskBacking(relocateSpec.getDeviceChange());
            break;
        case "clone":
            CloneSpec cloneSpec = placeSpec.getCloneSpec();
            if (cloneSpec.getLocation() != null) {
                addDefaultDiskBacking(cloneSpec.getLocation().getDeviceChange());
            }
            break;
        default:
            break;
        }
        placeSpec.setDisallowPrerequisiteMoves(true);

        logger.trace("placement spec: {0}", placeSpec);
        return placeSpec;
    }

    /**
     * Fabrics are compared by enum name. The first match in list order is returned, or null if the
     * list is null or has no match.
     */
    public static FabricData getFabricData(FabricData.Fabric fabric, List<FabricData> fabricDataList) {
        if (fabricDataList != null) {
            for (FabricData fd : fabricDataList) {
                if (fd.getFabricName().name().equals(fabric.name())) {
                    return fd;
                }
            }
        }
        return null;
    }

}
