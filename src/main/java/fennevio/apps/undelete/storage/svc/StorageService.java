/*
 * Runs storage operations for the app inside the service process and exposes them through the
 * IStorageService binder. onBind hands out a new StorageBinder each time, and each binder reaches
 * the outer service for its context. That context supplies string resources and is passed to every
 * file system handle the binder creates. Volumes come from /proc/mounts, keeping entries whose
 * device passes GenericFileSystem.isBlockDevice. openFileSystem turns a volume into an ext, FAT or
 * F2FS handle, or a generic one. The other methods act on paths directly: opening files and
 * databases read-only, checking existence and readability, copying a file over to the caller,
 * unmounting, and setting an app-op mode through reflection.
 */
package fennevio.apps.undelete.storage.svc;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.context.AppContext;
import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileSystem;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.ext.ExtFileSystem;
import fennevio.apps.undelete.storage.ext.ExtFileSystemImpl;
import fennevio.apps.undelete.storage.f2.F2FileSystem;
import fennevio.apps.undelete.storage.f2.F2FileSystemHandle;
import fennevio.apps.undelete.storage.fat.FatFileSystem;
import fennevio.apps.undelete.storage.fat.FatFileSystemHandle;
import fennevio.apps.undelete.storage.generic.GenericFileSystem;
import fennevio.apps.undelete.storage.generic.GenericFileSystemImpl;
import fennevio.apps.undelete.storage.sqlite.DatabaseFile;
import fennevio.apps.undelete.storage.sqlite.DatabaseWrapper;
import fennevio.apps.undelete.storage.sqlite.ScanListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.Reflector;
import tiny.lib.natives.FileNativeUtils;
import tiny.lib.root.SELinuxRef;
import tiny.lib.root.SystemService;

public class StorageService extends SystemService {
  /**
   * Holds the package context that StorageServiceRunner passes in; it is used for resources and
   * handed to each file system handle.
   */
  private Context context;
  
  private String mountPath;
  
  public class StorageBinder extends IStorageService.StorageServiceStub {
    @Override
    public boolean copyFile(String source, String dest) throws RemoteException { 
      try {
        // The source is resolved to its canonical path, so symbolic links are followed before
        // copying.
        FileNativeUtils.copyFile(new File(source).getCanonicalPath(), dest, 8129);
        // The copy is made readable and writable by owner, group and others (0666), then given to
        // the calling uid as both user and group, so the client process can open it.
        FileNativeUtils.setMode(dest, 0666);
        FileNativeUtils.setOwner(dest, Binder.getCallingUid(), Binder.getCallingUid());
      } catch (IOException e) {
        TinyLogger.error("Error", e);
        // An IOException is logged and reported as false rather than thrown to the caller.
        return false;
      }
      return true;
    }
    
    @Override
    public void setAppOpsMode2(int uid, int op, String packageName, int mode) throws RemoteException { 
      // AppOpsManager exists from API 19 on; on older releases this call does nothing.
      if (Build.VERSION.SDK_INT >= 19) {
        try {
          AppOpsManager appOpsManger = (AppOpsManager) AppContext.getSystemService(Context.APP_OPS_SERVICE);
          // setMode(int, int, String, int) is looked up by reflection because it is not part of
          // the public SDK; any failure, including a missing method, is logged and swallowed.
          Reflector.getMethod(AppOpsManager.class, "setMode", new Class[] { Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE })
              .invoke2(appOpsManger, uid, op, packageName, mode);
        }
        catch (Throwable e) {
          TinyLogger.error("StorageService", "setAppOpsMode()", e);
        }
      }
    }
    
    @Override
    public void mountRoot(String dev, String label, int flags, int mode, int uid) throws RemoteException {
      TinyLogger.error("Mount ROOT! {%s}", SELinuxRef.getPidContext2(android.os.Process.myPid()));
      
    }
    
    @Override
    public void registerCallback(String mPointPath, int maxScanCount, ScanListener callback) throws RemoteException { 
      
    }
    
    @Override
    public DatabaseFile openDatabase(String filePath) throws RemoteException { 
      try  {  
        // The database is opened read-only, and the wrapper is returned as a binder, so queries
        // run in this process; any failure becomes a RemoteException with no message.
        return new DatabaseWrapper(SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY)); 
      }  
      catch (Exception e) {  
        throw new RemoteException(); 
      }
    }
    
    @Override
    public void unmount(String path) throws RemoteException {
      GenericFileSystem.unMount(path);
    }
    
    @Override
    public void unmountPrimary() throws RemoteException {
      if (mountPath != null) {
        int r = GenericFileSystem.unMount(mountPath);
      }
    }
    
    @Override
    public int getVersion() throws RemoteException {
      return 1;
    }
    
    @Override
    public ParcelFileDescriptor openFileDescriptor(String filePath) throws RemoteException {
      // A null path gives null, which the stub encodes with a 0 marker.
      if (filePath == null) return null;
      try {
        final ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
        return pfd;
      } catch (Exception e) {
        TinyLogger.error("StorageService", "openFileDescriptor", e);
        throw new RemoteException();
      }  
    }
    
    @Override
    public boolean isReadable(String filePath) throws RemoteException {
      if (filePath != null) {
        try {
          // canRead checks this process's access, which can differ from the caller's.
          final boolean result = new File(filePath).canRead();
          return result;
        } catch (Exception e) {
          TinyLogger.error("StorageService", "openFileDescriptor", e);
          throw new RemoteException();
        }
      } else return false;
    }
    
    @Override
    public boolean fileExists(String filePath) throws RemoteException {
      if (filePath != null) {
        try {
          // Like isReadable, this checks the path as seen by this process, and a null path gives
          // false without touching the file system.
          final boolean result = new File(filePath).exists();
          return result;
        } catch (Exception e) {
          TinyLogger.error("StorageService", "openFileDescriptor", e);
          throw new RemoteException();
        }
      } else return false;
    }
    
    
    @Override
    public List<StorageVolume> getVolumes2() throws RemoteException {
      
      final List<StorageVolume> volumes = new ArrayList<StorageVolume>();
      BufferedReader reader = null;
      
      try {

        // Each line of /proc/mounts describes one mounted file system.
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/mounts"))));
        
        String line;
        
        while ((line = reader.readLine()) != null) {
          // Each mount line: device, mount point, file system type, options
          final String[] parts = line.split("\\s");
          
          // An entry needs at least a device, a mount point and a type. For example,
          // "/dev/block/sda1 /data ext4 rw 0 0" splits into six fields: device /dev/block/sda1,
          // mount point /data and type ext4.
          if (parts.length >= 3) {
            
              if (GenericFileSystem.isBlockDevice(parts[0])) {
                final File device = new File(parts[0]);
                // Each volume records whether the device file is readable and whether it can be
                // opened for writing.
                volumes.add(new StorageVolume(parts[0], parts[1], parts[2], device.canRead(), GenericFileSystem.canOpenWrite(parts[0])));
              }
          } else {
            TinyLogger.warn("StorageService", "getVolumes(): found corrupted mount: '%s'", line);
          }
        }
        
      }
      catch (IOException e) {
        // A read failure aborts the whole listing with a localized message instead of returning a
        // partial list.
        throw new RuntimeException(getServiceContext().getString(R.string.no_volumes_found));
        
      } finally {
        if (reader != null) {
          try {
            // Close errors are ignored, so they cannot replace the result or the exception already
            // in flight.
            reader.close();
          } catch (Exception e)  { 
          }
        }
      }
      
      return volumes;
      
    };
    
    @Override
    public FileSystem openFileSystem(StorageVolume volume, boolean forceAssumeGeneric, List<String> excludedPaths) throws RemoteException {
      
      // Unless generic handling is forced, the volume's type picks a format-specific opener; when
      // that opener returns null, control falls through to the generic path. For example, an ext
      // volume whose ExtFileSystem.open returns null is still served by GenericFileSystemImpl.
      if (! forceAssumeGeneric) {
        if (volume.isExt()) {
          ExtFileSystem sys = ExtFileSystem.open(volume.getLabel());
          if (sys != null) return new ExtFileSystemImpl(getServiceContext(), sys, volume, excludedPaths);  
        } else if (volume.isFat()) {
          FatFileSystem sys = FatFileSystem.open(volume.getLabel());
          if (sys != null) return new FatFileSystemHandle(getServiceContext(), sys, volume, excludedPaths);
        } else if (volume.isF2fs()) {
          F2FileSystem sys = F2FileSystem.open(volume.getLabel());
          if (sys != null) return new F2FileSystemHandle(getServiceContext(), sys, volume, excludedPaths);
        }
      }
      
      // Other or forced types fall back to the generic file system
      final GenericFileSystem sys = GenericFileSystem.open(volume.getLabel());
      
      // Returns null when even the generic open fails; the stub sends that as a null binder.
      if (sys != null) {
        final FileSystem result = new GenericFileSystemImpl(getServiceContext(), sys, volume, excludedPaths);
        return result; 
      } else return null;
    }

  }
  
  /**
   * remoteContext goes to the SystemService base, and serviceContext is kept for
   * getServiceContext.
   */
  public StorageService(Context remoteContext, Context serviceContext, int svcId) {
    super(remoteContext, svcId);
    this.context = serviceContext;
  }
  
  public Context getServiceContext() {
    return context;
  }
  
  @Override
  public IBinder onBind(Intent intent) {
    // Each bind yields a new binder, and every one of them shares this service's fields.
    return new StorageBinder();
  }
}
