/*
 * Turns the car library's CarConnection type LiveData into CONNECTED or DISCONNECTED callbacks.
 * The factory hands each caller a new gateway built on the application context. observe attaches a
 * single forever-observer, and stopObserving detaches it.
 */
package com.galreto.nextlimit.core.data.car

import android.content.Context
import androidx.car.app.connection.CarConnection
import androidx.lifecycle.Observer
import com.galreto.nextlimit.core.model.CarConnectionState
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AndroidCarConnectionGatewayFactory @Inject constructor(
    @param:ApplicationContext private val context: Context,
) : CarConnectionGatewayFactory {
    override fun create(): CarConnectionGateway = AndroidCarConnectionGateway(context)
}

/**
 * Android Auto (projection) and Android Automotive (native) both count as connected. The
 * LiveData must be observed on the main thread.
 */
internal class AndroidCarConnectionGateway(context: Context) : CarConnectionGateway {
    private val connectionType = CarConnection(context.applicationContext).type
    /**
     * The observer attached now, kept so that stopObserving removes exactly this one.
     */
    private var observer: Observer<Int>? = null

    override fun observe(onStateChange: (CarConnectionState) -> Unit) {
        // Any earlier observer is dropped first, so repeated observe calls never leave two
        // callbacks attached.
        stopObserving()
        val typeObserver = Observer<Int> { type ->
            onStateChange(
                if (type == CarConnection.CONNECTION_TYPE_NOT_CONNECTED) {
                    CarConnectionState.DISCONNECTED
                } else {
                    CarConnectionState.CONNECTED
                },
            )
        }
        observer = typeObserver
        // observeForever ignores lifecycles, so the observer stays attached until stopObserving
        // removes it.
        connectionType.observeForever(typeObserver)
    }

    override fun stopObserving() {
        observer?.let(connectionType::removeObserver)
        observer = null
    }
}
