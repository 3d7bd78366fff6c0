/*
 * Checks the Veiculo helpers by example: plate formatting with a hyphen, null formatting to an
 * empty string, mask removal, plate validation and RENAVAM validation.
 */
package gov.pr.celepar.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VeiculoTest {

	@Test
	public void placa() {
		assertEquals("ABC-1234", Veiculo.formataPlacaVeiculo("ABC1234"));
		assertEquals("ABC-1234", Veiculo.formataPlacaVeiculo("abc-1234".toUpperCase()));
		assertEquals("", Veiculo.formataPlacaVeiculo(null));
		assertEquals("ABC1234", Veiculo.retiraMascaraPlacaVeiculo("ABC-1234"));
		assertTrue(Veiculo.validaPlacaVeiculo("ABC-1234"));
		assertTrue(Veiculo.validaPlacaVeiculo("AB-123"));
		// Validation wants the hyphenated form, so the unmasked plate fails even though it formats
		// correctly.
		assertFalse(Veiculo.validaPlacaVeiculo("ABC1234"));
		assertFalse(Veiculo.validaPlacaVeiculo(""));
	}

	@Test
	public void renavam() {
		assertTrue(Veiculo.validarRenavam("12.345678-9"));
		// The masked RENAVAM passes, while the plain nine digits and null are rejected.
		assertFalse(Veiculo.validarRenavam("123456789"));
		assertFalse(Veiculo.validarRenavam(null));
	}
}
