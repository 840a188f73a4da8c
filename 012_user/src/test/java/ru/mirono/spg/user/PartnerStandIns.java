package ru.mirono.spg.user;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionRequestType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResponseType;
import ru.mirono.schemas.spg.acquirer.service.clarify.commission.v1.ClarifyCommissionResultType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusRequestType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusResponseType;
import ru.mirono.schemas.spg.acquirer.service.payment.status.v1.CheckPaymentStatusResultType;
import ru.mirono.schemas.spg.acquirer.service.v1.AcquirerServiceInterface;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.GetDeadPaymentsRequestType;
import ru.mirono.schemas.spg.merchant.service.payment.status.v1.GetDeadPaymentsResponseType;
import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionRequestType;
import ru.mirono.schemas.spg.merchant.service.register.commission.v1.RegisterCommissionResponseType;
import ru.mirono.schemas.spg.merchant.service.v1.MerchantServiceInterface;
import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusCode;
import ru.mirono.schemas.spg.service.common.v1.PaymentAcquirerStatusType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentRequestType;
import ru.mirono.schemas.spg.service.confirm.payment.v1.ConfirmPaymentResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentAcquirerResultType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentMerchantResponseType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentMerchantResultType;
import ru.mirono.schemas.spg.service.register.payment.v1.RegisterPaymentRequestType;

/**
 * Test stand-ins, published with CXF on 127.0.0.1: the tested bank's acquirer service and the
 * gateway's merchant service (registerPayment only). They keep what they receive.
 */
public class PartnerStandIns {

    /**
     * Package-private, so tests in the same package can read the recorded requests and set
     * statuses directly. The instances live as long as this object, so requests pile up across
     * every test that shares it.
     */
    final Acquirer acquirer = new Acquirer();
    final Merchant merchant = new Merchant();
    /**
     * Assigned only in start, so stop relies on start having run first.
     */
    private Server server;

    /**
     * @return the base address, e.g. http://127.0.0.1:port/services
     */
    String start() throws Exception {
        // The servlet serves only endpoints registered on its own bus, so this same new bus is
        // passed to each publish call below.
        Bus bus = BusFactory.newInstance().createBus();
        CXFNonSpringServlet servlet = new CXFNonSpringServlet();
        servlet.setBus(bus);
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(servlet), "/services/*");
        // Port 0 lets the operating system choose a free port. The real port is read back from the
        // first connector once the server has started.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(handler);
        server.start();
        publish(bus, AcquirerServiceInterface.class, acquirer, "/AcquirerService");
        publish(bus, MerchantServiceInterface.class, merchant, "/MerchantService");
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/services";
    }

    void stop() throws Exception {
        server.stop();
    }

    /**
     * Builds a JAX-WS server for the given interface and implementation and registers it on the
     * bus with create(). From then on the servlet routes requests at that relative address to it.
     */
    private static void publish(Bus bus, Class<?> serviceClass, Object implementation, String address) {
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setBus(bus);
        factory.setServiceClass(serviceClass);
        factory.setServiceBean(implementation);
        factory.setAddress(address);
        factory.create();
    }

    /**
     * Builds the common result block. The text is "code " plus the code, so "0" gives result code
     * "0" and text "code 0".
     */
    private static ResultResponseType result(String code) {
        ResultResponseType result = new ResultResponseType();
        result.setResultCode(code);
        result.setResultText("code " + code);
        return result;
    }

    /**
     * The bank: commission 1% of the amount, payments remembered by paymentUUID, statuses set by the
     * test (as the bank's own processing would).
     */
    static class Acquirer implements AcquirerServiceInterface {
        /**
         * CXF handles requests on the server's threads while the test thread reads these
         * collections, hence the concurrent list and map types. payments is filled by
         * registerPayment, commissionRequests by clarifyCommission, and statuses is keyed by
         * paymentUUID.
         */
        final List<RegisterPaymentRequestType> payments = new CopyOnWriteArrayList<>();
        final List<ClarifyCommissionRequestType> commissionRequests = new CopyOnWriteArrayList<>();
        final Map<String, PaymentAcquirerStatusCode> statuses = new ConcurrentHashMap<>();

        @Override
        public ClarifyCommissionResponseType clarifyCommission(ClarifyCommissionRequestType request) {
            commissionRequests.add(request);
            ClarifyCommissionResultType result = new ClarifyCommissionResultType();
            result.setResult(result("0"));
            // movePointLeft(2) divides the payment amount by 100, so an amount of 15000 yields a
            // commission of 150. The result code is always "0".
            result.setAmount(BigDecimal.valueOf(request.getPaymentDetails().getAmount()).movePointLeft(2));
            ClarifyCommissionResponseType response = new ClarifyCommissionResponseType();
            response.setClarifyCommissionResult(result);
            return response;
        }

        @Override
        public CheckPaymentStatusResponseType checkPaymentStatus(CheckPaymentStatusRequestType request) {
            // An unknown paymentUUID yields result code "1" and no payment status, so the test
            // must put a status into the map before the portal checks that payment.
            PaymentAcquirerStatusCode status = statuses.get(request.getPaymentUUID());
            CheckPaymentStatusResultType result = new CheckPaymentStatusResultType();
            result.setResult(result(status != null ? "0" : "1"));
            if (status != null) {
                PaymentAcquirerStatusType paymentStatus = new PaymentAcquirerStatusType();
                paymentStatus.setStatus(status);
                result.setPaymentStatus(paymentStatus);
            }
            CheckPaymentStatusResponseType response = new CheckPaymentStatusResponseType();
            response.setPaymentStatusResult(result);
            return response;
        }

        @Override
        public RegisterPaymentAcquirerResponseType registerPayment(RegisterPaymentRequestType request) {
            // Every registration succeeds. The returned form URL just embeds the request's
            // paymentUUID.
            payments.add(request);
            RegisterPaymentAcquirerResultType result = new RegisterPaymentAcquirerResultType();
            result.setResult(result("0"));
            result.setFormURL("http://127.0.0.1/pay?paymentUUID=" + request.getPaymentDetails().getPaymentUUID());
            RegisterPaymentAcquirerResponseType response = new RegisterPaymentAcquirerResponseType();
            response.setResponseResult(result);
            return response;
        }
    }

    /**
     * The gateway's merchant service: registers every payment (leg 1 of phases 0301 and 0401).
     */
    static class Merchant implements MerchantServiceInterface {
        /**
         * Every registerPayment request is kept so that tests can find a payment by its
         * paymentUUID.
         */
        final List<RegisterPaymentRequestType> payments = new CopyOnWriteArrayList<>();

        @Override
        public RegisterPaymentMerchantResponseType registerPayment(RegisterPaymentRequestType request) {
            payments.add(request);
            RegisterPaymentMerchantResultType result = new RegisterPaymentMerchantResultType();
            result.setResult(result("0"));
            RegisterPaymentMerchantResponseType response = new RegisterPaymentMerchantResponseType();
            response.setResponseResult(result);
            return response;
        }

        /**
         * Any call to this or the remaining operations throws UnsupportedOperationException. CXF
         * returns that to the caller as a SOAP fault, so a flow that reached them would fail.
         */
        @Override
        public ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusResponseType checkPaymentStatus(
                ru.mirono.schemas.spg.merchant.service.payment.status.v1.CheckPaymentStatusRequestType request) {
            throw new UnsupportedOperationException();
        }

        @Override
        public RegisterCommissionResponseType registerCommission(RegisterCommissionRequestType request) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ConfirmPaymentResponseType confirmPayment(ConfirmPaymentRequestType request) {
            throw new UnsupportedOperationException();
        }

        @Override
        public GetDeadPaymentsResponseType getDeadPayments(GetDeadPaymentsRequestType request) {
            throw new UnsupportedOperationException();
        }
    }
}
