/*
 * Supplies the gateway that each car connection collection listens through.
 */
package com.galreto.nextlimit.core.data.car

interface CarConnectionGatewayFactory {
    fun create(): CarConnectionGateway
}
