package gov.pr.celepar.framework.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class Veiculo {
    /**
     * Formata a placa do veículo.
     * @param placa
     * @return String
     * */
    public static String formataPlacaVeiculo(String placa)
    {
       StringBuffer sbPlaca = new StringBuffer("");
       if (StringUtils.isNotBlank(placa))
       {
            sbPlaca.append(StringUtil.removerNumeros(placa));
            sbPlaca.append("-");
            sbPlaca.append(StringUtil.removerLetras(placa));
       }
       return sbPlaca.toString();
    }
    
    /**
     * 
     * Verifica se uma string é válida como padrão para placa do veículo.
     * 
     * @param placa String
     * @return <code>true</code> se placa for válida, senão <code>false</code>
     */    
    public static boolean validaPlacaVeiculo(String placa)
    {
        if (StringUtils.isBlank(placa))
        {
            return false;
        }
        // The $ anchors only the second branch, so the three-letter branch also accepts strings
        // with extra characters after the four digits.
        return Pattern.matches("(^[A-Za-z]{3}-[0-9]{4})|(^[A-Za-z]{2}-[0-9]{3,4})$", placa);
    }
    
    /**
     * Retira a máscara da placa do veículo.
     * @param placa
     * @return String
     * */
    public static String retiraMascaraPlacaVeiculo(String placa)
    {
        StringBuffer plc = new StringBuffer("");
        if (StringUtils.isNotBlank(placa))
        {
            String letra = StringUtil.removerNumeros(placa);
            plc.append(letra);
            String numero = StringUtil.removerLetras(placa);
            plc.append(numero);
        }
        return plc.toString();
    }   
    
    /**
     * Valida se um renavam é válido
     * 
     * @param renavam String
     * @return <code>true</code> se renavam for válido, senao <code>false</code>
     */
    public static boolean validarRenavam(String renavam)
    {
    	if (StringUtils.isBlank(renavam))
    	{
    		return false;
    	}
    	
        return Pattern.matches("^[0-9]{2}\\.[0-9]{6}-[0-9]{1}$", renavam);

    }    
}
