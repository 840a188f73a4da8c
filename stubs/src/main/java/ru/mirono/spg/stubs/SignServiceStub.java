// Заглушка (stand-in) сервиса ЭЦП (УНЦЭП).
package ru.mirono.spg.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;

import javax.jws.WebService;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.miderel.sufd.cryptowebservice.CheckResultResponse;
import com.miderel.sufd.cryptowebservice.SignWebServicePortType;

/**
 * Заглушка (stand-in) сервиса ЭЦП (УНЦЭП, SignWebServicePortType из 001). Подписывает XML-документ вложенной
 * (enveloped) подписью XML-DSig ключом RSA, созданным при запуске, и проверяет такие подписи своим открытым ключом.
 * Коды проверки: VALID - подпись верна; INVALID - не верна; NOT_SIGNED - у корневого элемента нет подписи;
 * ERROR - документ не разобран.
 */
@WebService(serviceName = "signWebService", portName = "signWebServicePort",
        targetNamespace = "http://www.miderel.com/sufd/cryptoWebService",
        endpointInterface = "com.miderel.sufd.cryptowebservice.SignWebServicePortType")
public class SignServiceStub implements SignWebServicePortType {

    private static final Logger logger = LoggerFactory.getLogger(SignServiceStub.class);

    private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

    private final XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");

    private final KeyPair keyPair;

    public SignServiceStub() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
    }

    /**
     * Подписывает весь документ; подпись добавляется последним дочерним элементом корня.
     */
    @Override
    public byte[] signXml(byte[] xml) {
        try {
            Document document = parse(xml);
            Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
                    Arrays.asList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                            factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
                    null, null);
            SignedInfo signedInfo = factory.newSignedInfo(
                    factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                    factory.newSignatureMethod(RSA_SHA256, null), Collections.singletonList(reference));
            KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
            KeyInfo keyInfo = keyInfoFactory.newKeyInfo(
                    Collections.singletonList(keyInfoFactory.newKeyValue(keyPair.getPublic())));
            factory.newXMLSignature(signedInfo, keyInfo)
                    .sign(new DOMSignContext(keyPair.getPrivate(), document.getDocumentElement()));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
            logger.info("signXml: подписан элемент {}", document.getDocumentElement().getNodeName());
            return out.toByteArray();
        } catch (Exception e) {
            logger.error("signXml: документ не подписан", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Проверяет подпись, вложенную в корневой элемент документа.
     */
    @Override
    public CheckResultResponse checkSignXml(byte[] xml) {
        CheckResultResponse response = new CheckResultResponse();
        try {
            Element root = parse(xml).getDocumentElement();
            Element signature = null;
            for (Node node = root.getLastChild(); node != null && signature == null; node = node.getPreviousSibling()) {
                if (XMLSignature.XMLNS.equals(node.getNamespaceURI()) && "Signature".equals(node.getLocalName())) {
                    signature = (Element) node;
                }
            }
            if (signature == null) {
                response.setResultCode("NOT_SIGNED");
            } else {
                DOMValidateContext context = new DOMValidateContext(keyPair.getPublic(), signature);
                response.setResultCode(factory.unmarshalXMLSignature(context).validate(context) ? "VALID" : "INVALID");
            }
        } catch (Exception e) {
            logger.error("checkSignXml: документ не проверен", e);
            response.setResultCode("ERROR");
        }
        logger.info("checkSignXml: {}", response.getResultCode());
        return response;
    }

    private Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        return builderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }
}
