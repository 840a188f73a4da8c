/*
 * Maps a commission description onto a Commissions record in one direction only. It copies min,
 * max and percent when a min/max block is present and picks a type code from whichever commission
 * form is set.
 */
package ru.mirono.spg.merchant.util.converter;

import org.dozer.DozerConverter;

import ru.mirono.schemas.spg.service.common.v1.CommissionMinMaxType;
import ru.mirono.schemas.spg.service.common.v1.CommissionType;
import ru.mirono.spg.dbaccess.model.CommissionTypes;
import ru.mirono.spg.dbaccess.model.Commissions;

public class CommissionTypeConverter extends DozerConverter<CommissionType, Commissions> {

	public CommissionTypeConverter() {
		super(CommissionType.class, Commissions.class);
	}

	@Override
	public Commissions convertTo(CommissionType source, Commissions destination) {
		// With a null source or destination nothing is written, and the destination passed in is
		// returned as it came.
		if (destination != null && source != null) {
			if (source.getCommissionMinMax() != null) {
				CommissionMinMaxType minMax = source.getCommissionMinMax();
				destination.setMinAmount(minMax.getMinAmount());
				destination.setMaxAmount(minMax.getMaxAmount());
				destination.setPercent(minMax.getPercent());
				destination.setCommissionTypes(new CommissionTypes("CMMM"));
			}
			// The checks run in sequence, so a later match replaces the type code. For example,
			// min/max plus a fixed percent keeps the copied amounts but ends with FXPR.
			if (source.getFixedAmount() != null) {
				destination.setCommissionTypes(new CommissionTypes("FXAM"));
			}
			if (source.getFixedPercent() != null) {
				destination.setCommissionTypes(new CommissionTypes("FXPR"));
			}
		}
		return destination;
	}

	@Override
	public CommissionType convertFrom(Commissions source, CommissionType destination) {
		// Only the description-to-record direction exists; asking for the reverse always throws.
		throw new UnsupportedOperationException("One way mapping");
	}

}
