// Stands in for vCenter: an in-process inventory of datastores, hosts, clusters, resource pools and VMs that answers the vim calls.
package standin;

import com.vmware.vim.binding.impl.vim.vm.RelocateSpecImpl;
import com.vmware.vim.binding.impl.vim.vm.device.VirtualDiskImpl;
import com.vmware.vim.binding.vim.ClusterComputeResource;
import com.vmware.vim.binding.vim.Datastore;
import com.vmware.vim.binding.vim.Description;
import com.vmware.vim.binding.vim.ResourcePool;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.TaskManager;
import com.vmware.vim.binding.vim.alarm.Alarm;
import com.vmware.vim.binding.vim.alarm.AlarmInfo;
import com.vmware.vim.binding.vim.alarm.AlarmManager;
import com.vmware.vim.binding.vim.alarm.AlarmSpec;
import com.vmware.vim.binding.vim.event.Event;
import com.vmware.vim.binding.vim.event.EventManager;
import com.vmware.vim.binding.vim.fault.DuplicateName;
import com.vmware.vim.binding.vim.fault.InvalidName;
import com.vmware.vim.binding.vim.fault.InvalidState;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.binding.vim.cluster.Action;
import com.vmware.vim.binding.vim.cluster.DrsFaults;
import com.vmware.vim.binding.vim.cluster.PlacementAction;
import com.vmware.vim.binding.vim.cluster.PlacementResult;
import com.vmware.vim.binding.vim.cluster.PlacementSpec;
import com.vmware.vim.binding.vim.cluster.Recommendation;
import com.vmware.vim.binding.vim.fault.GenericDrsFault;
import com.vmware.vim.binding.vim.fault.InsufficientStorageSpace;
import com.vmware.vim.binding.vim.vm.ConfigInfo;
import com.vmware.vim.binding.vim.vm.RelocateSpec;
import com.vmware.vim.binding.vim.vm.RuntimeInfo;
import com.vmware.vim.binding.vim.vm.VirtualHardware;
import com.vmware.vim.binding.vim.vm.device.VirtualDevice;
import com.vmware.vim.binding.vim.vm.device.VirtualDeviceSpec;
import com.vmware.vim.binding.vim.vm.device.VirtualDisk;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.Future;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The state is set up through the public add methods, as an administrator sets up vCenter; the
 * managed objects are reached through createStub, as the vim handles reach them.
 */
public class VcenterStandIn implements Client {
   private final String serverGuid = UUID.randomUUID().toString();
   private final Map<String, Object> objects = new ConcurrentHashMap<>();
   private final AtomicInteger nextId = new AtomicInteger(1);
   private final ServiceInstanceContent content = new ServiceInstanceContent();
   private final Map<String, Collection<String>> extensions = new ConcurrentHashMap<>();
   private final List<TaskObject> tasks = new CopyOnWriteArrayList<>();
   private final List<PostedEvent> events = new CopyOnWriteArrayList<>();
   private final List<PropertyObserver> observers = new CopyOnWriteArrayList<>();

   /** An event as vCenter keeps it: the event and the info of the task it was posted with. */
   public static final class PostedEvent {
      private final Event event;
      private final TaskInfo task;

      PostedEvent(Event event, TaskInfo task) {
         this.event = event;
         this.task = task;
      }

      public Event getEvent() {
         return event;
      }

      public TaskInfo getTask() {
         return task;
      }
   }

   /** Told of every property change of a managed object, as vCenter's property collector is. */
   public interface PropertyObserver {
      void changed(ManagedObjectReference obj, String path, Object value);
   }

   public VcenterStandIn() {
      content.setTaskManager(register("TaskManager", "TaskManager", new TaskManagerObject()));
      content.setEventManager(register("EventManager", "EventManager", new EventManagerObject()));
      content.setAlarmManager(register("AlarmManager", "AlarmManager", new AlarmManagerObject()));
   }

   public String getServerGuid() {
      return serverGuid;
   }

   public ServiceInstanceContent getServiceInstanceContent() {
      return content;
   }

   /** Infos of the tasks, oldest first. */
   public List<TaskInfo> getRecentTasks() {
      List<TaskInfo> result = new ArrayList<>();
      for (TaskObject task : tasks) {
         result.add(task.getInfo());
      }
      return result;
   }

   public List<PostedEvent> getEvents() {
      return new ArrayList<>(events);
   }

   /** Registers (or replaces) the extension with the task types it declares. */
   public void registerExtension(String key, Collection<String> taskTypes) {
      extensions.put(key, new ArrayList<>(taskTypes));
   }

   public void addPropertyObserver(PropertyObserver observer) {
      observers.add(observer);
   }

   public ManagedObjectReference addDatastore(String name, long freeSpaceMB) {
      DatastoreObject ds = new DatastoreObject(name, freeSpaceMB);
      return register("Datastore", "datastore-", ds);
   }

   public ManagedObjectReference addHost(String name) {
      return register("HostSystem", "host-", name);
   }

   /** Adds a cluster of the hosts and datastores, with its root resource pool. */
   public ManagedObjectReference addCluster(String name, List<ManagedObjectReference> hosts,
         List<ManagedObjectReference> datastores) {
      ClusterObject cluster = new ClusterObject(hosts, datastores);
      ManagedObjectReference ref = register("ClusterComputeResource", "domain-c", cluster);
      cluster.rootPool = register("ResourcePool", "resgroup-", new PoolObject(ref));
      return ref;
   }

   /** Adds a powered-off VM in the cluster's root pool, on the host, with its home on the datastore. */
   public ManagedObjectReference addVm(String name, ManagedObjectReference cluster, ManagedObjectReference host,
         ManagedObjectReference homeDatastore) {
      ClusterObject owner = createStub(ClusterObject.class, cluster);
      return register("VirtualMachine", "vm-", new VmObject(name, owner.rootPool, host, homeDatastore));
   }

   /** Adds a flat disk with the device key to the VM, its file on the datastore. */
   public VirtualDisk addDisk(ManagedObjectReference vm, int key, ManagedObjectReference datastore) {
      VmObject owner = createStub(VmObject.class, vm);
      VirtualDiskImpl.FlatVer2BackingInfoImpl backing = new VirtualDiskImpl.FlatVer2BackingInfoImpl();
      backing.setDatastore(datastore);
      backing.setFileName("[" + createStub(DatastoreObject.class, datastore).name + "] " + owner.name + "/"
            + owner.name + "_" + key + ".vmdk");
      backing.setDiskMode("persistent");
      VirtualDiskImpl disk = new VirtualDiskImpl();
      disk.setKey(key);
      Description label = new Description();
      label.setLabel("Hard disk " + (1 + owner.devices.stream().filter(VirtualDisk.class::isInstance).count()));
      disk.setDeviceInfo(label);
      disk.setBacking(backing);
      addDevice(vm, disk);
      return disk;
   }

   public void addDevice(ManagedObjectReference vm, VirtualDevice device) {
      createStub(VmObject.class, vm).devices.add(device);
   }

   private ManagedObjectReference register(String type, String prefix, Object object) {
      String value = type.equals(prefix) ? prefix : prefix + nextId.getAndIncrement();
      ManagedObjectReference ref = new ManagedObjectReference(type, value, serverGuid);
      objects.put(type + ":" + ref.getValue(), object);
      return ref;
   }

   @Override
   public <T> T createStub(Class<T> type, ManagedObjectReference ref) {
      Object object = ref == null ? null : objects.get(ref.getType() + ":" + ref.getValue());
      if (!type.isInstance(object)) {
         throw new ManagedObjectNotFound("The object " + ref + " has already been deleted or has not been completely created");
      }
      return type.cast(object);
   }

   private static class DatastoreObject implements Datastore {
      private final String name;
      private final long freeSpaceMB;

      DatastoreObject(String name, long freeSpaceMB) {
         this.name = name;
         this.freeSpaceMB = freeSpaceMB;
      }

      @Override
      public String getName() {
         return name;
      }

      @Override
      public Info getInfo() {
         // Only the name is set; freeSpace, maxFileSize and url, which vCenter reports in
         // DatastoreInfo, stay unset even though freeSpaceMB is known.
         Info info = new Info();
         info.setName(name);
         return info;
      }
   }

   private static class PoolObject implements ResourcePool {
      private final ManagedObjectReference owner;

      PoolObject(ManagedObjectReference owner) {
         this.owner = owner;
      }

      @Override
      public ManagedObjectReference getOwner() {
         return owner;
      }
   }

   private class VmObject implements VirtualMachine {
      private final String name;
      private final ManagedObjectReference pool;
      private final ManagedObjectReference host;
      private final ManagedObjectReference homeDatastore;
      private final List<VirtualDevice> devices = new CopyOnWriteArrayList<>();

      VmObject(String name, ManagedObjectReference pool, ManagedObjectReference host,
            ManagedObjectReference homeDatastore) {
         this.name = name;
         this.pool = pool;
         this.host = host;
         this.homeDatastore = homeDatastore;
      }

      @Override
      public ManagedObjectReference getResourcePool() {
         return pool;
      }

      @Override
      public RuntimeInfo getRuntime() {
         // Only the host is set; powerState and connectionState, which vCenter reports for every
         // VM, stay null here, even for the powered-off VMs that addVm adds.
         RuntimeInfo runtime = new RuntimeInfo();
         runtime.setHost(host);
         return runtime;
      }

      /** The home datastore first, then those of the file-backed devices. */
      @Override
      public ManagedObjectReference[] getDatastore() {
         Set<ManagedObjectReference> result = new LinkedHashSet<>();
         result.add(homeDatastore);
         for (VirtualDevice device : devices) {
            if (device.getBacking() instanceof VirtualDevice.FileBackingInfo) {
               result.add(((VirtualDevice.FileBackingInfo) device.getBacking()).getDatastore());
            }
         }
         return result.toArray(new ManagedObjectReference[0]);
      }

      @Override
      public ConfigInfo getConfig() {
         // Only the device list is filled; the name, uuid, files and other ConfigInfo fields that
         // vCenter reports stay unset.
         VirtualHardware hardware = new VirtualHardware();
         hardware.setDevice(devices.toArray(new VirtualDevice[0]));
         ConfigInfo config = new ConfigInfo();
         config.setHardware(hardware);
         return SerializationUtils.clone(config);
      }
   }

   private class ClusterObject implements ClusterComputeResource {
      private final List<ManagedObjectReference> hosts;
      private final List<ManagedObjectReference> datastores;
      private ManagedObjectReference rootPool;

      ClusterObject(List<ManagedObjectReference> hosts, List<ManagedObjectReference> datastores) {
         this.hosts = new ArrayList<>(hosts);
         this.datastores = new ArrayList<>(datastores);
      }

      @Override
      public void placeVm(PlacementSpec spec, Future<PlacementResult> cb) {
         try {
            cb.setResult(place(spec));
         } catch (RuntimeException e) {
            cb.setException(e);
         }
      }

      /**
       * Places the VM home and every disk of the spec (and of the VM for an existing one): each stays on its
       * datastore (the VM's, or the one its backing names) when the cluster has it, else goes to the cluster's
       * datastore with the most free space; the VM stays on its host when the cluster has it, else goes to the
       * first host. Answers DrsFaults when the cluster has no host or no datastore with free space.
       */
      private PlacementResult place(PlacementSpec spec) {
         PlacementResult result = new PlacementResult();
         VmObject vm = spec.getVm() == null ? null : createStub(VmObject.class, spec.getVm());
         ManagedObjectReference host = vm != null && hosts.contains(vm.host) ? vm.host
               : hosts.isEmpty() ? null : hosts.get(0);
         // Unlike DRS, the choice weighs no CPU, memory, affinity rules or disk sizes, and a
         // placement never lowers a datastore's free space, so on each call every disk that must
         // move goes to the same datastore.
         ManagedObjectReference mostFree = null;
         long free = 0;
         for (ManagedObjectReference ref : datastores) {
            DatastoreObject ds = createStub(DatastoreObject.class, ref);
            if (ds.freeSpaceMB > free) {
               mostFree = ref;
               free = ds.freeSpaceMB;
            }
         }
         if (host == null || mostFree == null) {
            DrsFaults.FaultsByVm byVm = new DrsFaults.FaultsByVm();
            byVm.setVm(spec.getVm());
            byVm.setFault(new Exception[] { host == null ? new GenericDrsFault("No host in the cluster can run the VM.")
                  : new InsufficientStorageSpace("No datastore of the cluster has free space.") });
            DrsFaults faults = new DrsFaults();
            faults.setFaultsByVm(new DrsFaults.FaultsByVm[] { byVm });
            result.setDrsFault(faults);
            return result;
         }
         Map<Integer, ManagedObjectReference> disks = new LinkedHashMap<>();
         List<VirtualDevice> devices = new ArrayList<>(vm == null ? List.of() : vm.devices);
         for (VirtualDeviceSpec deviceSpec : deviceChanges(spec)) {
            devices.add(deviceSpec.getDevice());
         }
         for (VirtualDevice device : devices) {
            if (device instanceof VirtualDisk) {
               ManagedObjectReference current = device.getBacking() instanceof VirtualDevice.FileBackingInfo
                     ? ((VirtualDevice.FileBackingInfo) device.getBacking()).getDatastore() : null;
               disks.put(device.getKey(), datastores.contains(current) ? current : mostFree);
            }
         }
         List<RelocateSpec.DiskLocator> locators = new ArrayList<>();
         for (Map.Entry<Integer, ManagedObjectReference> disk : disks.entrySet()) {
            RelocateSpecImpl.DiskLocatorImpl locator = new RelocateSpecImpl.DiskLocatorImpl();
            locator.setDiskId(disk.getKey());
            locator.setDatastore(disk.getValue());
            locators.add(locator);
         }
         RelocateSpecImpl relocate = new RelocateSpecImpl();
         relocate.setDatastore(vm != null && datastores.contains(vm.homeDatastore) ? vm.homeDatastore : mostFree);
         relocate.setHost(host);
         relocate.setDisk(locators.toArray(new RelocateSpec.DiskLocator[0]));
         PlacementAction action = new PlacementAction();
         action.setRelocateSpec(relocate);
         Recommendation recommendation = new Recommendation();
         recommendation.setAction(new Action[] { action });
         result.setRecommendations(new Recommendation[] { recommendation });
         return result;
      }

      private List<VirtualDeviceSpec> deviceChanges(PlacementSpec spec) {
         VirtualDeviceSpec[] changes = null;
         if (spec.getConfigSpec() != null) {
            changes = spec.getConfigSpec().getDeviceChange();
         } else if (spec.getRelocateSpec() != null) {
            changes = spec.getRelocateSpec().getDeviceChange();
         } else if (spec.getCloneSpec() != null && spec.getCloneSpec().getLocation() != null) {
            changes = spec.getCloneSpec().getLocation().getDeviceChange();
         }
         return changes == null ? new ArrayList<>() : List.of(changes);
      }
   }

   private static void complete(Future<Void> cb, Runnable call) {
      try {
         call.run();
         cb.setResult(null);
      } catch (RuntimeException e) {
         cb.setException(e);
      }
   }

   private class TaskManagerObject implements TaskManager {
      @Override
      public void createTask(ManagedObjectReference obj, String taskTypeId, String initiatedBy, boolean cancelable,
            String parentTaskKey, String activationId, Future<TaskInfo> cb) {
         createTaskWithEntityName(obj, null, taskTypeId, initiatedBy, cancelable, parentTaskKey, activationId, cb);
      }

      /**
       * Refuses a task type that no registered extension declares, and a target whose type is
       * not a vim type; the new task is queued and listed among the recent tasks.
       */
      @Override
      public void createTaskWithEntityName(ManagedObjectReference obj, String entityName, String taskTypeId,
            String initiatedBy, boolean cancelable, String parentTaskKey, String activationId, Future<TaskInfo> cb) {
         if (extensions.values().stream().noneMatch(types -> types.contains(taskTypeId))) {
            cb.setException(new InvalidArgument("taskType"));
            return;
         }
         if (obj == null || !isVimType(obj.getType())) {
            cb.setException(new InvalidRequest("Error processing attribute \"type\" with value \""
                  + (obj == null ? null : obj.getType()) + "\""));
            return;
         }
         TaskInfo info = new TaskInfo();
         info.setDescriptionId(taskTypeId);
         info.setEntity(obj);
         info.setEntityName(entityName);
         info.setInitiatedBy(initiatedBy);
         info.setCancelable(cancelable);
         info.setParentTaskKey(parentTaskKey);
         info.setActivationId(activationId);
         info.setState(TaskInfo.State.queued);
         info.setQueueTime(Calendar.getInstance());
         TaskObject task = new TaskObject(info);
         info.setTask(register("Task", "task-", task));
         info.setKey(info.getTask().getValue());
         tasks.add(task);
         cb.setResult(task.getInfo());
      }

      private boolean isVimType(String type) {
         if (StringUtils.isBlank(type)) {
            return false;
         }
         for (String key : objects.keySet()) {
            if (key.startsWith(type + ":")) {
               return true;
            }
         }
         for (String pkg : new String[] { "com.vmware.vim.binding.vim.", "com.vmware.vim.binding.vim.external." }) {
            try {
               Class.forName(pkg + type);
               return true;
            } catch (ClassNotFoundException e) {
               // not a type of this package
            }
         }
         return false;
      }
   }

   private class TaskObject implements Task {
      private final TaskInfo info;

      TaskObject(TaskInfo info) {
         this.info = info;
      }

      private void checkNotFinished() {
         if (info.getState() == TaskInfo.State.success || info.getState() == TaskInfo.State.error) {
            throw new InvalidState("The task " + info.getKey() + " has already finished.");
         }
      }

      @Override
      public void setState(TaskInfo.State state, Object result, Exception fault, Future<Void> cb) {
         complete(cb, () -> {
            synchronized (info) {
               checkNotFinished();
               // vCenter also stamps startTime when a task starts running and completeTime when it
               // finishes; this stub changes only the state, result and error.
               info.setState(state);
               if (state == TaskInfo.State.success || state == TaskInfo.State.error) {
                  info.setResult(result);
                  info.setError(fault);
               }
            }
         });
      }

      @Override
      public void UpdateProgress(int percentDone, Future<Void> cb) {
         complete(cb, () -> {
            synchronized (info) {
               if (info.getState() != TaskInfo.State.running) {
                  throw new InvalidState("The task " + info.getKey() + " is not running.");
               }
               info.setProgress(percentDone);
            }
         });
      }

      /** Marks a cancelable, unfinished task cancelled and tells the property observers. */
      @Override
      public void cancel(Future<Void> cb) {
         complete(cb, () -> {
            synchronized (info) {
               checkNotFinished();
               if (!info.isCancelable()) {
                  throw new InvalidState("The task " + info.getKey() + " cannot be cancelled.");
               }
               info.setCancelled(true);
            }
            for (PropertyObserver observer : observers) {
               observer.changed(info.getTask(), "info.cancelled", Boolean.TRUE);
            }
         });
      }

      @Override
      public TaskInfo getInfo() {
         synchronized (info) {
            return SerializationUtils.clone(info);
         }
      }

      @Override
      public void getInfo(Future<TaskInfo> cb) {
         cb.setResult(getInfo());
      }
   }

   private class EventManagerObject implements EventManager {
      @Override
      public void postEvent(Event event, TaskInfo taskInfo, Future<Void> cb) {
         complete(cb, () -> events.add(new PostedEvent(event, taskInfo)));
      }
   }

   private class AlarmManagerObject implements AlarmManager {
      @Override
      public ManagedObjectReference[] getAlarm(ManagedObjectReference entity) {
         List<ManagedObjectReference> result = new ArrayList<>();
         for (Object object : objects.values()) {
            if (object instanceof AlarmObject && ((AlarmObject) object).info.getEntity().equals(entity)) {
               result.add(((AlarmObject) object).info.getAlarm());
            }
         }
         return result.toArray(new ManagedObjectReference[0]);
      }

      /** Refuses a blank name, and a name that another alarm of the entity has. */
      @Override
      public synchronized ManagedObjectReference create(ManagedObjectReference entity, AlarmSpec spec) {
         AlarmObject alarm = new AlarmObject(entity);
         alarm.info.setAlarm(register("Alarm", "alarm-", alarm));
         alarm.info.setKey(alarm.info.getAlarm().getValue());
         try {
            alarm.reconfigure(spec);
         } catch (RuntimeException e) {
            objects.remove("Alarm:" + alarm.info.getKey());
            throw e;
         }
         return alarm.info.getAlarm();
      }
   }

   private class AlarmObject implements Alarm {
      private final AlarmInfo info = new AlarmInfo();

      AlarmObject(ManagedObjectReference entity) {
         info.setEntity(entity);
      }

      @Override
      public AlarmInfo getInfo() {
         return SerializationUtils.clone(info);
      }

      @Override
      public void reconfigure(AlarmSpec spec) {
         if (StringUtils.isBlank(spec.getName())) {
            throw new InvalidName("The alarm name is empty.");
         }
         for (ManagedObjectReference ref : createStub(AlarmManager.class, content.getAlarmManager())
               .getAlarm(info.getEntity())) {
            if (!ref.equals(info.getAlarm()) && spec.getName().equals(createStub(AlarmObject.class, ref).info.getName())) {
               throw new DuplicateName("An alarm named " + spec.getName() + " already exists.");
            }
         }
         // vCenter also keeps the spec's action, actionFrequency and setting and stamps
         // lastModifiedTime and lastModifiedUser; this stub stores only these five fields.
         info.setName(spec.getName());
         info.setSystemName(spec.getSystemName());
         info.setDescription(spec.getDescription());
         info.setEnabled(spec.isEnabled());
         info.setExpression(spec.getExpression());
      }

      @Override
      public ManagedObjectReference _getRef() {
         return info.getAlarm();
      }
   }
}
