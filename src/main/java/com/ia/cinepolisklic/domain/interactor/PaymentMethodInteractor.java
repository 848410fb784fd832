package com.ia.cinepolisklic.domain.interactor;

import android.support.annotation.NonNull;

import com.ia.cinepolisklic.data.services.paymentmethod.PaymentMethodApiService;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.paymentmethod.ServerPaymentMethodRepository;

/**
 * Clase encargada de proporcionar el successor para el servicio PaymentMethodService
 */

public class PaymentMethodInteractor {

    /**
     * Static de PaymentMethodRepository
     */
    private static PaymentMethodRepository sPaymentMethodRepository = null;

    /**
     * Metodo encargado de retornar el successor para el servidor con los servicios de metodos de pago.
     * @param paymentMethodApiService - Interface de PaymentMethodApiService.
     * @return  successor para el servidor con los servicios PaymentMethodApiService
     */
    public static PaymentMethodRepository getServerPaymentMethodRepositoryInstance(@NonNull PaymentMethodApiService paymentMethodApiService) {
        // The repository is created once; any paymentMethodApiService given after the first call
        // is ignored, so all callers share the first one.
        if (sPaymentMethodRepository == null) {
            sPaymentMethodRepository = new ServerPaymentMethodRepository(paymentMethodApiService);
        }
        // The static field is private and never cleared, so the same instance lives until the
        // process ends.
        return sPaymentMethodRepository;
    }
}
