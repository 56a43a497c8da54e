/*
 * Starts the storage service in its own process. onMain sets up logging and loads native
 * libraries, then hands off to the ServiceRunner base. The base calls back here to create the
 * service, wrap its binder, find its name and stop it.
 */
package fennevio.apps.undelete.storage.svc;

import android.app.Service;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import tiny.lib.log.TinyLogger;
import tiny.lib.root.ServiceRunner;

public class StorageServiceRunner extends ServiceRunner<IStorageService> {
  
  @Override
  public boolean onMain(String[] args) {
    TinyLogger.tag = "Undeleter";
    TinyLogger.setLevel(20);
    
    final String tag = TinyLogger.tag;
    
    // The libraries are loaded before super.onMain(args), so they are in place before the service
    // is created.
    loadLibrary("ext2_uuid_c");
    loadLibrary("ext2_blkid_c");
    loadLibrary("ext2_e2p_c");
    loadLibrary("ext2_com_err_c");
    loadLibrary("ext2fs_c");
    loadLibrary("diskio");
    
    return super.onMain(args);
  }
  
  @Override
  protected int getVersion2(IStorageService service) throws RemoteException {
    return 1;
  }
  
  @Override
  protected IStorageService asInterface(IBinder srvBinder) {
    return IStorageService.StorageServiceStub.asInterface(srvBinder);
  }
  
  @Override
  protected Service createService(Context serviceContext, int flags) {
    // The runner's context becomes the remote context, and the package context becomes the service
    // context that StorageService uses for resources.
    return new StorageService(serviceContext, getPackageContext(), 1);
  }
  
  @Override
  protected String getServiceName() {
    final String r = ServiceRunner.findServiceName("user.undeleter", "fennevio.apps.undelete.storage.svc.IStorageService");
    return r;
  }
  
  @Override
  protected void stopService(IStorageService service) throws RemoteException {
    // Stopping ends this whole process instead of making a call into the service.
    android.os.Process.killProcess(android.os.Process.myPid());
  }
  
}
