/*
 * Hosts the storage service through RtSystemService. createBinder binds a StorageService with
 * version 1 and wraps the resulting IStorageService in RtStorageServiceImpl, which then serves the
 * calls.
 */
package fennevio.apps.undelete.storage.svc.remote

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.IBinder
import fennevio.apps.undelete.storage.svc.IStorageService
import fennevio.apps.undelete.storage.svc.StorageService
import tiny.lib.root.RtSystemService

@SuppressLint("Registered")
class RtStorageSystemService(private val serviceContext: Context?, private val hostContext: Context?, version: Int) :
    RtSystemService(serviceContext, version) {

    override fun createBinder() =
        RtStorageServiceImpl(StorageService(serviceContext, hostContext, 1).onBind(null) as IStorageService)

    override fun onBind(intent: Intent?): IBinder = TODO("not implemented")
}
