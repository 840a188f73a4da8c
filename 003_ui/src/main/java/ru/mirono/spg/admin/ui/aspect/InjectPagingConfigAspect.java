package ru.mirono.spg.admin.ui.aspect;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.web.servlet.ModelAndView;

import ru.mirono.spg.admin.ui.util.CommonPagingOptions;

/**
 * This {@link Aspect} adds to the {@link ModelAndView} returned by a method annotated with
 * {@link InjectPagingConfig} the paging options of the configured list.
 */
@Aspect
@Order(10)
public class InjectPagingConfigAspect {

    private static final Logger LOGGER = LoggerFactory.getLogger(InjectPagingConfigAspect.class);

    @Autowired
    CommonPagingOptions commonPagingOptions;

    @Pointcut("execution(public org.springframework.web.servlet.ModelAndView ru.mirono.spg.admin.ui..*.*(..))")
    public void anyMethodThatReturnsModelAndView() {
    }

    /**
     * Binds the annotation instance so the advice can read its attributes; only public
     * ModelAndView methods under ru.mirono.spg.admin.ui match.
     */
    @Pointcut("anyMethodThatReturnsModelAndView() && @annotation(pagingConfig)")
    public void annotatedPagingConfigMethod(InjectPagingConfig pagingConfig) {
    }

    @AfterReturning(value = "annotatedPagingConfigMethod(pagingConfig)",
            argNames = "pagingConfig, modelAndView", returning = "modelAndView")
    public void afterRMethod(InjectPagingConfig pagingConfig, ModelAndView modelAndView) {
        // A null ModelAndView or blank pagingConfigId adds nothing to the model.
        if (modelAndView != null && StringUtils.isNotBlank(pagingConfig.pagingConfigId())) {
            String pagingConfigId = pagingConfig.pagingConfigId();
            String customAttributeName = pagingConfig.customModelAttributeName();
            // The id doubles as the default attribute name, e.g. id "partners" with no custom name
            // stores the options under "partners".
            String attributeName = (StringUtils.isNotBlank(customAttributeName)) ? customAttributeName : pagingConfigId;

            modelAndView.addObject(attributeName, commonPagingOptions.getUnifiedListValue(pagingConfigId));
        }
    }
}
